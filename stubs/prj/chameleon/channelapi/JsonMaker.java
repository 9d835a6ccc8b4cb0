/*
 * Stand-in for the host framework that loads channel plug-ins (not rebuilt): only what DiyiboChannelAPI uses.
 */
package prj.chameleon.channelapi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String name, String token, String channel, boolean guest, String others) {
        try {
            return new JSONObject().put("uid", uid).put("name", name).put("token", token).put("channel", channel)
                    .put("guest", guest).put("others", others);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
