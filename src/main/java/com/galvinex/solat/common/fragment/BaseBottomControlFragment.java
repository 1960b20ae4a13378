/*
 * Wires a bottom bar of five buttons (play, previous, next, theme, text) to the list navigation of
 * BaseGestureControlFragment and to subclass hooks. It also greys out the previous and next
 * buttons at the ends of the item list. When the boolean resource is_right_to_left is set, the
 * on-screen next and previous buttons swap meanings. So the next button calls previous(), and the
 * enable checks are mirrored. updateButtons reads index and getItems() from the superclass and
 * needs the views bound in onViewCreated.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.view.View;

import com.galvinex.solat.R;

import me.yokeyword.fragmentation.SupportFragment;

import unnamed.BottomMenuFactory;

public abstract class BaseBottomControlFragment<T extends SupportFragment> extends BaseGestureControlFragment<T> {

    private View nextView;
    private View prevView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prevView = view.findViewById(R.id.quran_menu_prev);
        nextView = view.findViewById(R.id.quran_menu_next);

        view.findViewById(R.id.quran_menu_play).setOnClickListener(clickListener);
        prevView.setOnClickListener(clickListener);
        nextView.setOnClickListener(clickListener);
        view.findViewById(R.id.quran_menu_theme).setOnClickListener(clickListener);
        view.findViewById(R.id.quran_menu_text).setOnClickListener(clickListener);

        // Runs after prevView and nextView are bound; before onViewCreated both are null and
        // updateButtons would throw.
        updateButtons();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed below are ignored; the direction each arrow moves depends on the
            // layout direction resource.
            int i = v.getId();
            if(i == R.id.quran_menu_next){
                if(BaseBottomControlFragment.this.getResources().getBoolean(R.bool.is_right_to_left)){
                    previous();
                }else{
                    next();
                }
            }else if(i == R.id.quran_menu_prev){
                if(BaseBottomControlFragment.this.getResources().getBoolean(R.bool.is_right_to_left)){
                    next();
                }else{
                    previous();
                }
            }else if(i == R.id.quran_menu_play){
                play();
            }else if(i == R.id.quran_menu_text){
                showText();
            }else if(i == R.id.quran_menu_theme){
                changeTheme();
            }
        }
    };

    protected void updateButtons() {
        // Forward end: with 5 items and index 4, 4 >= 4 disables forward; with an empty list, 0 >=
        // -1 also disables it. In right-to-left layouts prevView is the forward control.
        if (index >= getItems().size() - 1) {
            if(BaseBottomControlFragment.this.getResources().getBoolean(R.bool.is_right_to_left)){
                prevView.setEnabled(false);
            }else{
                nextView.setEnabled(false);
            }
        } else {
            if(BaseBottomControlFragment.this.getResources().getBoolean(R.bool.is_right_to_left)){
                prevView.setEnabled(true);
            }else{
                nextView.setEnabled(true);
            }
        }

        // Back end: index 0 disables the backward control, which is nextView in right-to-left
        // layouts. With one item, both controls end up disabled.
        if (index <= 0) {
            if(BaseBottomControlFragment.this.getResources().getBoolean(R.bool.is_right_to_left)){
                nextView.setEnabled(false);
            }else{
                prevView.setEnabled(false);
            }
        } else {
            if(BaseBottomControlFragment.this.getResources().getBoolean(R.bool.is_right_to_left)){
                nextView.setEnabled(true);
            }else{
                prevView.setEnabled(true);
            }
        }
    }

    protected abstract void play();
    protected abstract void changeTheme();
    /**
     * Default text action: builds a menu through BottomMenuFactory with this fragment and shows it
     * on the root view; subclasses may override it.
     */
    protected void showText(){
        BottomMenuFactory.create(getContext(), this).show(getView());
    }
}
