/*
 * Binds two header arrows to next() and previous(), swapping them when is_right_to_left is set.
 * Unlike the bottom bar, it never disables the arrows. At the ends of the list, the bounds checks
 * in next() and previous() make a tap do nothing.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.view.View;

import com.galvinex.solat.R;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class BaseHeadControlFragment<T extends SupportFragment> extends BaseGestureControlFragment<T> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both ids must exist in the subclass layout, or setOnClickListener throws on null.
        View prevView = view.findViewById(R.id.duran_head_prev);
        View nextView = view.findViewById(R.id.duran_head_next);

        prevView.setOnClickListener(clickListener);
        nextView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if(i == R.id.duran_head_next){
                if(BaseHeadControlFragment.this.getResources().getBoolean(R.bool.is_right_to_left)){
                    previous();
                }else{
                    next();
                }
            }else if(i == R.id.duran_head_prev){
                if(BaseHeadControlFragment.this.getResources().getBoolean(R.bool.is_right_to_left)){
                    next();
                }else{
                    previous();
                }
            }
        }
    };
}
