/*
 * Stand-in for the host framework that loads channel plug-ins (not rebuilt): only what DiyiboChannelAPI uses.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.util.Log;

public class SingleSDKChannelAPI {

    /** A channel plug-in: the host sets the channel ids, then calls these for the game. */
    public abstract static class SingleSDK {
        public String mChannelId;
        public String mGameChannelId;
        protected IAccountActionListener mAccountActionListener;

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
            mAccountActionListener = accountActionListener;
            Log.d("SingleSDK", "login, channel " + mChannelId);
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                    String currencyName, String payInfo, int rate, int realPayMoney,
                                    boolean allowUserChange, String notifyUrl, IDispatcherCb cb);

        public abstract void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                 String productName, String productID, String payInfo, int productCount,
                                 int realPayMoney, String notifyUrl, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void onResume(Activity activity, IDispatcherCb cb) {
            Log.d("SingleSDK", "onResume");
        }

        public void onStop(Activity activity) {
            Log.d("SingleSDK", "onStop");
        }
    }
}
