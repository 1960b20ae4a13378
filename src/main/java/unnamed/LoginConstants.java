/*
 * Holds the request codes that say which feature asked for a login, and opens a login activity
 * with that code attached. The ten codes, 1 to 10, are set once in the static block and exposed
 * through static getters. The LAUNCHER singleton wraps those getters both by number and by feature
 * name. launch picks LoginActivity for code 0 and LoginDialogActivity for every other code,
 * passing the code along as the "from" extra.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class LoginConstants {
    private static final int CODE_1;
    private static final int CODE_10;
    private static final int CODE_2;
    private static final int CODE_3;
    private static final int CODE_4;
    private static final int CODE_5;
    private static final int CODE_6;
    private static final int CODE_7;
    private static final int CODE_8;
    private static final int CODE_9;
    /**
     * Single shared instance; the private constructor of LoginLauncher keeps other code from
     * creating more.
     */
    public static final LoginLauncher LAUNCHER;

    static {
        CODE_1 = 1;
        CODE_2 = 2;
        CODE_3 = 3;
        CODE_4 = 4;
        CODE_5 = 5;
        CODE_6 = 6;
        CODE_7 = 7;
        CODE_8 = 8;
        CODE_9 = 9;
        // 0xA is 10, so the codes run from 1 to 10 and none of them equals 0, the value the
        // one-argument launch passes.
        CODE_10 = 0xA;
        LAUNCHER = new LoginLauncher();
    }

    public static final int getCode1() {
        return CODE_1;
    }

    public static final int getCode10() {
        return CODE_10;
    }

    public static final int getCode2() {
        return CODE_2;
    }

    public static final int getCode3() {
        return CODE_3;
    }

    public static final int getCode4() {
        return CODE_4;
    }

    public static final int getCode5() {
        return CODE_5;
    }

    public static final int getCode6() {
        return CODE_6;
    }

    public static final int getCode7() {
        return CODE_7;
    }

    public static final int getCode8() {
        return CODE_8;
    }

    public static final int getCode9() {
        return CODE_9;
    }

    public static final class LoginLauncher {
        private LoginLauncher() {
        }

        public final int getCode1() {
            return LoginConstants.getCode1();
        }

        public final int getCode10() {
            return LoginConstants.getCode10();
        }

        public final int getCode2() {
            return LoginConstants.getCode2();
        }

        public final int getCode3() {
            return LoginConstants.getCode3();
        }

        public final int getCode4() {
            return LoginConstants.getCode4();
        }

        public final int getCode5() {
            return LoginConstants.getCode5();
        }

        public final int getCode6() {
            return LoginConstants.getCode6();
        }

        public final int getCode7() {
            return LoginConstants.getCode7();
        }

        public final int getCode8() {
            return LoginConstants.getCode8();
        }

        public final int getCode9() {
            return LoginConstants.getCode9();
        }

        // The same codes named by the feature that asks for a login (callers: comments 1, follow 2,
        // doa 3, notifications 4, publish 6, contribute 7, top up 8, wallet 9, pay per view 10).

        public final int getComment() {
            return LoginConstants.getCode1();
        }

        public final int getFollow() {
            return LoginConstants.getCode2();
        }

        public final int getDoa() {
            return LoginConstants.getCode3();
        }

        public final int getNotifications() {
            return LoginConstants.getCode4();
        }

        /**
         * Returns code 5, the only code with no feature named in the list above.
         */
        public final int getMyPosts() {
            return LoginConstants.getCode5();
        }

        public final int getCreatePost() {
            return LoginConstants.getCode6();
        }

        public final int getContribute() {
            return LoginConstants.getCode7();
        }

        public final int getTopUp() {
            return LoginConstants.getCode8();
        }

        public final int getCheckBalance() {
            return LoginConstants.getCode9();
        }

        public final int getPay() {
            return LoginConstants.getCode10();
        }

        /**
         * Same value as getContribute (7), so the started activity cannot tell these two callers
         * apart by code alone.
         */
        public final int getFromContribute() {
            return LoginConstants.getCode7();
        }

        /**
         * Same value as getPay (10); both callers reach the login screen with an identical "from"
         * extra.
         */
        public final int getFromPayment() {
            return LoginConstants.getCode10();
        }

        /**
         * Any value other than 0 opens LoginDialogActivity, including negatives and numbers
         * outside 1 to 10. Both activities are resolved by class name inside the caller's own
         * package, so a missing or renamed activity fails only at runtime, with
         * ActivityNotFoundException.
         */
        public final void launch(Context context, int from) {
            String activityClass;
            if (from == 0) {
                activityClass = "com.galvinex.account.LoginActivity";
            } else {
                activityClass = "com.galvinex.account.LoginDialogActivity";
            }

            Intent intent = new Intent();
            // The code travels as an int extra named "from", which the started activity can read
            // back with getIntExtra.
            intent.putExtra("from", from);
            intent.setComponent(new ComponentName(context.getPackageName(), activityClass));
            context.startActivity(intent);
        }

        public final void launch(Context context) {
            // 0 selects LoginActivity and never collides with a feature code.
            launch(context, 0);
        }
    }
}
