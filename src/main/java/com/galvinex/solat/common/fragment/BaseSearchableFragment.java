/*
 * Empty subclass of BaseSecondaryFragment that adds no members.
 */
package com.galvinex.solat.common.fragment;

public abstract class BaseSearchableFragment extends BaseSecondaryFragment {

}
