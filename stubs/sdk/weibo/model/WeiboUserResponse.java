// Weibo helper written beside the Sina Weibo SDK stand-in: the fields the app reads from a
// users/show answer. Every field is non-null ("" when missing).
package weibo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserResponse {
    public String id = "";
    public String name = "";
    /** "m", "f" or "n". */
    public String gender = "";
    public String avatar = "";
    public String avatarHd = "";

    /** Never null; unreadable JSON gives empty fields. */
    public static WeiboUserResponse parse(String json) {
        WeiboUserResponse user = new WeiboUserResponse();
        if (json == null) {
            return user;
        }
        try {
            JSONObject object = new JSONObject(json);
            user.id = object.optString("idstr", object.optString("id", ""));
            user.name = object.optString("screen_name", object.optString("name", ""));
            user.gender = object.optString("gender", "");
            user.avatar = object.optString("profile_image_url", "");
            user.avatarHd = object.optString("avatar_hd", object.optString("avatar_large", user.avatar));
        } catch (JSONException e) {
            // left empty
        }
        return user;
    }
}
