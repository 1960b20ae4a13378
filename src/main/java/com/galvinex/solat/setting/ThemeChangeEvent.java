/*
 * Carries a theme setting as an immutable event value whose equality, hash and text form depend
 * only on that int.
 */
package com.galvinex.solat.setting;

public final class ThemeChangeEvent {
    private final int theme;

    public ThemeChangeEvent(int theme){
        this.theme = theme;
    }

    @Override
    public boolean equals(Object other){
        // Same instance is equal at once; any other object must be a ThemeChangeEvent with an
        // equal theme.
        if (this != other){
            if (other instanceof ThemeChangeEvent){
                ThemeChangeEvent it = (ThemeChangeEvent) other;
                if (this.theme == it.theme){
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode(){
        return this.theme;
    }

    @Override
    public String toString(){
        return "ThemeChangeEvent(theme=" + this.theme + ")";
    }
}
