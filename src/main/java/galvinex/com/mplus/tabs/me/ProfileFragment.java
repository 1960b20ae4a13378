/*
 * Lets a signed-in user view and edit their stored profile (portrait, name, country, birthday,
 * gender) and reach a premium screen. onViewCreated loads the user from UserPreferences into the
 * shared `user` field and fills the views. Each tapped row goes through ProfileItemClickListener
 * to a prompt that edits `user` in memory and updates its label. Nothing is sent until the menu's
 * done item calls UserApi.updateUserInfo, and the local copy is saved only when that call
 * succeeds. Logout asks the server first, then clears the stored user and closes the activity.
 */
package galvinex.com.mplus.tabs.me;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinex.solat.common.fragment.BaseFragment;
import com.makeramen.roundedimageview.RoundedImageView;

import common.network.ImageLoader;
import common.network.PremiumCallback;

import galvinex.com.common.account.LoginResponse;
import galvinex.com.common.account.UserApi;
import galvinex.com.common.account.UserInfoHolder;
import galvinex.com.common.base.MenuResourceProvider;
import galvinex.com.mplus.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import unnamed.PremiumPrefs;
import unnamed.UserPreferences;

public final class ProfileFragment extends BaseFragment implements MenuResourceProvider {
    /**
     * Created in onViewCreated; openPremium and refreshProfileViews both check isPremium before
     * isFreePremium to pick the premium state.
     */
    private PremiumPrefs billingConfigs;
    private UserPreferences userManager;
    /**
     * Working copy of the profile: the prompts change its fields in place, and
     * onOptionsItemSelected sends and saves this same object.
     */
    private LoginResponse.UserInfo user;
    /**
     * Gender code to label string; callers fall back to R.string.unknown when a code has no entry.
     */
    private final Map<String,Integer> genderLabels = MapsKt.mapOf(TuplesKt.to("F", R.string.female), TuplesKt.to("M", R.string.male), TuplesKt.to("U", R.string.unknown));
    /**
     * Position matters: the gender dialog's selected index is looked up here, so the entries of
     * R.array.genders are read in the order F, M, U.
     */
    private final ArrayList<String> genderCodes = CollectionsKt.arrayListOf(new String[]{"F", "M", "U"});
    /**
     * Lazily created view lookup cache used by _$_findCachedViewById and emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;
    
    /**
     * Logs out on the server first; local data is cleared only if the server reports success.
     */
    final class LogoutClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            showProgressDialog();
            UserApi userApi = new UserApi();
            PremiumCallback callback = (PremiumCallback)(new PremiumCallback() {
                @Override
                public void onPremiumChecked(boolean success, String errMsg) {
                    // The reply can arrive after the fragment is gone, so it is dropped then
                    // rather than touching dialogs, context or activity.
                    if (!ProfileFragment.this.isDestroyed) {
                        dismissProgressDialog();
                        if (success) {
                            UserPreferences preferences = new UserPreferences(ProfileFragment.this.getContext());
                            // Order on success: drop the stored user, post a UserInfoHolder with
                            // null so subscribers see the logout, then close the hosting activity.
                            preferences.clearUser();
                            EventBus.getDefault().post(new UserInfoHolder(null));
                            ProfileFragment.this.getActivity().finish();
                        } else {
                            // Shows the server's message when it gives one, else the generic error
                            // string.
                            Toast.makeText((Context)ProfileFragment.this.getContext(), (CharSequence)(errMsg == null ? ProfileFragment.this.getString(R.string.error) : errMsg), 1).show();
                        }
                    }
                }
            });
            userApi.logout(callback);
        }

        LogoutClickListener() {
        }
    }

    
    /**
     * One listener is shared by all five profile rows and picks the prompt from the tapped row's
     * id.
     */
    final class ProfileItemClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            Intrinsics.checkExpressionValueIsNotNull(v, "v");
            // the row ids are matched against the shared module's R
            switch(v.getId()) {
                case com.galvinex.solat.clean.R.id.profile_birthday_btn:
                    ProfileFragment.this.promptBirthday();
                    break;
                case com.galvinex.solat.clean.R.id.profile_country_btn:
                    ProfileFragment.this.promptCountry();
                    break;
                case com.galvinex.solat.clean.R.id.profile_gender_btn:
                    ProfileFragment.this.promptGender();
                    break;
                case com.galvinex.solat.clean.R.id.profile_name_btn:
                    ProfileFragment.this.promptName();
                    break;
                case com.galvinex.solat.clean.R.id.profile_premium_btn:
                    ProfileFragment.this.openPremium();
                default:
            }
        }

        ProfileItemClickListener() {
        }
    }

    public final Map<String, Integer> getGenderLabels() {
        return this.genderLabels;
    }

    public final ArrayList<String> getGenderCodes() {
        return this.genderCodes;
    }

    /**
     * Zero-pads to two digits for the birthday text: 5 gives "05", 12 stays "12".
     */
    private final String getPadTwoDigits(int value) {
        return value < 10?"0" + value:String.valueOf(value);
    }
    
    /**
     * Premium is tested before free premium, so a user for whom both report true gets
     * PremiumFragment; when neither holds, the go-premium screen opens.
     */
    private final void openPremium() {
        if (this.billingConfigs.isPremium()) {
            PremiumFragment.launcher.launch(ProfileFragment.this.getContext());
        } else if (this.billingConfigs.isFreePremium()) {
            FreePremiumFragment.launcher.launch(ProfileFragment.this.getContext());
        } else {
            GoPremiumFragment.Companion companion = GoPremiumFragment.Companion;
            companion.launch(ProfileFragment.this.getContext());
        }

    }
    
    private final void promptGender() {
        // The choice list always opens with its first entry checked, whatever gender is stored.
        new AlertDialog.Builder(ProfileFragment.this.getContext()).setSingleChoiceItems(R.array.genders, 0, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Picking an item stores its code at once and closes the dialog; the change stays
                // local until done is pressed.
                ProfileFragment.this.user.gender = (String)ProfileFragment.this.getGenderCodes().get(which);
                TextView textView = (TextView)ProfileFragment.this._$_findCachedViewById(R.id.profile_gender);
                Intrinsics.checkExpressionValueIsNotNull(textView, "profile_gender");
                ProfileFragment fragment = ProfileFragment.this;
                Map<String, Integer> labels = ProfileFragment.this.getGenderLabels();
                Integer labelRes = (Integer)labels.get(ProfileFragment.this.user.gender);
                // A code missing from genderLabels shows the unknown label instead of failing.
                textView.setText((CharSequence)fragment.getString(labelRes != null?labelRes.intValue():R.string.unknown));
                dialog.dismiss();
            }
        })).show();
    }
    
    /**
     * Stores the picked date on `user` as year-month-day text.
     */
    private final void promptBirthday() {
        (new DatePickerDialog(ProfileFragment.this.getContext(), (DatePickerDialog.OnDateSetListener)(new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence month + 1: year 1990, month 0, day 5 becomes
                // "1990-01-05".
                ProfileFragment.this.user.birthday = String.valueOf(year) + "-" + ProfileFragment.this.getPadTwoDigits(month + 1) + "-" + ProfileFragment.this.getPadTwoDigits(dayOfMonth);
                TextView textView = (TextView)ProfileFragment.this._$_findCachedViewById(R.id.profile_birthday);
                Intrinsics.checkExpressionValueIsNotNull(textView, "profile_birthday");
                textView.setText((CharSequence)ProfileFragment.this.user.birthday);
            }
        }), 1990, 1, 1)).show();
    }
    
    /**
     * Opens a text dialog seeded with the current nickname; the entered text replaces the nickname
     * and its label.
     */
    private final void promptName() {
        int titleRes = R.string.your_name;
        LoginResponse.UserInfo currentUser = this.user;
        if (currentUser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }

        String nickname = currentUser.nickname;
        this.showTextInputDialog(titleRes, nickname, (ProfileFragment.TextInputCallback)(new TextInputCallback() {
            @Override
            public void onTextEntered(String text) {
                Intrinsics.checkParameterIsNotNull(text, "text");
                ProfileFragment.this.user.nickname = text;
                TextView textView = (TextView)ProfileFragment.this._$_findCachedViewById(R.id.profile_name);
                Intrinsics.checkExpressionValueIsNotNull(textView, "profile_name");
                textView.setText((CharSequence)text);
            }
        }));
    }
    
    /**
     * Same flow as promptName, but for the country field and its label.
     */
    private final void promptCountry() {
        int titleRes = R.string.you_are_from;
        LoginResponse.UserInfo currentUser = this.user;
        if (currentUser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }

        String country = currentUser.country;
        this.showTextInputDialog(titleRes, country, (ProfileFragment.TextInputCallback)(new TextInputCallback() {
            @Override
            public void onTextEntered(String text) {
                Intrinsics.checkParameterIsNotNull(text, "text");
                ProfileFragment.this.user.country = text;
                TextView textView = (TextView)ProfileFragment.this._$_findCachedViewById(R.id.profile_country);
                Intrinsics.checkExpressionValueIsNotNull(textView, "profile_country");
                textView.setText((CharSequence)text);
            }
        }));
    }
    
    /**
     * A null starting text shows an empty editor. Only the positive button applies the text;
     * closing the dialog any other way leaves `user` unchanged.
     */
    private final void showTextInputDialog(int titleRes, String text, TextInputCallback callback) {
        EditText editor = new EditText(ProfileFragment.this.getContext(), (AttributeSet)null);
        editor.setText((CharSequence)(text != null?text:""));
        (new AlertDialog.Builder(ProfileFragment.this.getContext())).setView((View)editor).setTitle(titleRes).setPositiveButton(R.string.done, (DialogInterface.OnClickListener)(new TextDialogClickListener(callback, editor))).show();
    }
    
    /**
     * Copies `user` and the premium state into the views. Birthday, gender and country are written
     * only when non-null, so missing values keep whatever the layout shows.
     */
    private final void refreshProfileViews() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        LoginResponse.UserInfo portraitUser = this.user;
        if (portraitUser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }

        imageLoader.displayNoCache(portraitUser.profilePic, (RoundedImageView)this._$_findCachedViewById(R.id.profile_portrait), R.drawable.user_avatar_holder);
        TextView textView = (TextView)this._$_findCachedViewById(R.id.profile_name);
        Intrinsics.checkExpressionValueIsNotNull(textView, "profile_name");
        LoginResponse.UserInfo currentUser = this.user;
        if (currentUser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }

        textView.setText((CharSequence)currentUser.nickname);
        currentUser = this.user;
        if (currentUser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }

        if (currentUser.birthday != null) {
            TextView birthdayView = (TextView)this._$_findCachedViewById(R.id.profile_birthday);
            Intrinsics.checkExpressionValueIsNotNull(birthdayView, "profile_birthday");
            LoginResponse.UserInfo birthdayUser = this.user;
            if (birthdayUser == null) {
                Intrinsics.throwUninitializedPropertyAccessException("user");
            }

            birthdayView.setText((CharSequence)birthdayUser.birthday);
        }

        currentUser = this.user;
        if (currentUser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }

        if (currentUser.gender != null) {
            TextView genderView = (TextView)this._$_findCachedViewById(R.id.profile_gender);
            Intrinsics.checkExpressionValueIsNotNull(genderView, "profile_gender");
            Map<String, Integer> labels = this.genderLabels;
            LoginResponse.UserInfo genderUser = this.user;
            if (genderUser == null) {
                Intrinsics.throwUninitializedPropertyAccessException("user");
            }

            Integer labelRes = (Integer)labels.get(genderUser.gender);
            genderView.setText((CharSequence)this.getString(labelRes != null?labelRes.intValue():R.string.unknown));
        }

        currentUser = this.user;
        if (currentUser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }

        if (currentUser.country != null) {
            TextView countryView = (TextView)this._$_findCachedViewById(R.id.profile_country);
            Intrinsics.checkExpressionValueIsNotNull(countryView, "profile_country");
            LoginResponse.UserInfo countryUser = this.user;
            if (countryUser == null) {
                Intrinsics.throwUninitializedPropertyAccessException("user");
            }

            countryView.setText((CharSequence)countryUser.country);
        }

        TextView premiumView = (TextView)this._$_findCachedViewById(R.id.profile_premium);
        Intrinsics.checkExpressionValueIsNotNull(premiumView, "profile_premium");
        CharSequence premiumText;
        // Only the free-premium state gets text; paid premium and no premium both show an empty
        // label.
        if (this.billingConfigs.isPremium()) {
            premiumText = (CharSequence)"";
        } else if (this.billingConfigs.isFreePremium()) {
            StringBuilder builder = new StringBuilder();
            PremiumPrefs prefs = this.billingConfigs;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingConfigs");
            }

            // Builds the remaining days followed by the day word, e.g. 7 remaining days gives "7 "
            // plus R.string.time_day.
            premiumText = (CharSequence)builder.append(String.valueOf(prefs.getRemainingFreeDays())).append(" ").append(this.getContext().getString(R.string.time_day)).toString();
        } else {
            premiumText = (CharSequence)"";
        }

        premiumView.setText(premiumText);
    }
    
    /**
     * Receives the text confirmed in showTextInputDialog; each prompt supplies one that writes its
     * own field.
     */
    interface TextInputCallback {
        void onTextEntered(String text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when no inflater is given, so the fragment then has no view.
        return inflater != null?inflater.inflate(R.layout.fragment_profile_edit, container, false):null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both preference helpers need a context and are created here before anything reads them.
        this.billingConfigs = new PremiumPrefs(this.getContext());
        this.userManager = new UserPreferences(this.getContext());
        UserPreferences preferences = this.userManager;
        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userManager");
        }

        LoginResponse.UserInfo info = preferences.getUser();
        // Without a stored user there is nothing to edit, so the activity closes and no listeners
        // are attached.
        if (info == null) {
            this.getActivity().finish();
        } else {
            // `user` must be set before refreshProfileViews and the row listeners, because both
            // read it.
            this.user = info;
            TextView logOutButton = (TextView)this._$_findCachedViewById(R.id.profile_log_out_btn);
            if (logOutButton != null) {
                logOutButton.setOnClickListener((View.OnClickListener)(new LogoutClickListener()));
            }

            this.refreshProfileViews();
            View.OnClickListener listener = (View.OnClickListener)(new ProfileItemClickListener());
            ((RelativeLayout)this._$_findCachedViewById(R.id.profile_name_btn)).setOnClickListener(listener);
            ((RelativeLayout)this._$_findCachedViewById(R.id.profile_country_btn)).setOnClickListener(listener);
            ((RelativeLayout)this._$_findCachedViewById(R.id.profile_birthday_btn)).setOnClickListener(listener);
            ((RelativeLayout)this._$_findCachedViewById(R.id.profile_gender_btn)).setOnClickListener(listener);
            ((RelativeLayout)this._$_findCachedViewById(R.id.profile_premium_btn)).setOnClickListener(listener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done item sends the whole edited profile; other menu items go to the base class.
        if(item != null && item.getItemId() == R.id.done) {
            this.showProgressDialog();
            UserApi userApi = new UserApi();
            LoginResponse.UserInfo currentUser = this.user;
            if(currentUser == null) {
                Intrinsics.throwUninitializedPropertyAccessException("user");
            }

            userApi.updateUserInfo(currentUser, (PremiumCallback)(new PremiumCallback() {
                @Override
                public void onPremiumChecked(boolean success, String errMsg) {
                    ProfileFragment.this.dismissProgressDialog();
                    if(success) {
                        // Saving the local copy only after the server accepts keeps stored data
                        // matching the server.
                        ProfileFragment.this.userManager.saveUser(ProfileFragment.this.user);
                        Toast.makeText((Context)ProfileFragment.this.getContext(), (int)R.string.profile_updated, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText((Context)ProfileFragment.this.getContext(), (CharSequence)(errMsg == null? ProfileFragment.this.getString(R.string.error):errMsg), Toast.LENGTH_LONG).show();
                    }

                }
            }));
            // Reports the done item as handled while the update is still in flight.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Supplies the menu holding the done item handled in onOptionsItemSelected.
     */
    @Override
    public int getMenuResId() {
        return R.menu.simple_menu_done;
    }
    

    /**
     * Looks up a view once per id and reuses it. Returns null when the fragment has no view yet or
     * anymore.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
        // A null entry is treated as a miss, so ids not found in the layout are searched again on
        // each call.
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    public void clearViewCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }

    }

    /**
     * Clearing the cache with the view stops later lookups from returning views of a discarded
     * layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
