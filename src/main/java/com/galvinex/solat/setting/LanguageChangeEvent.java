/*
 * Carries a language setting as an immutable event value whose equality, hash and text form depend
 * only on that one int.
 */
package com.galvinex.solat.setting;

public final class LanguageChangeEvent {
    private final int lang;

    public LanguageChangeEvent(int lang){
        this.lang = lang;
    }

    @Override
    public boolean equals(Object other){
        // Identity returns true at once; otherwise equal only to another LanguageChangeEvent
        // holding the same lang.
        if (this != other){
            if (other instanceof LanguageChangeEvent){
                LanguageChangeEvent it = (LanguageChangeEvent) other;
                if (this.lang == it.lang){
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode(){
        return this.lang;
    }

    @Override
    public String toString(){
        return "LanguageChangeEvent(lang=" + this.lang + ")";
    }
}
