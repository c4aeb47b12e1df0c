/*
 * An OkHttp interceptor for POST requests with a body. It reads the body as UTF-8 text and appends
 * game_id and channel_id from TwBaseInfo when they are non-empty and not already present. A
 * rebuilt request is sent only if something was added; every other request passes through
 * unchanged.
 */
package com.eltator.data;

import android.text.TextUtils;

import com.eltator.gamesdk.status.TwBaseInfo;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Adds the data every request carries to a form body that lacks it: the game (game_id =
 * TwBaseInfo.gAppId) and the channel (channel_id = TwBaseInfo.gChannelId).
 */
public class DataInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        // GET requests and bodiless requests are never read or changed.
        if (body == null || !"POST".equals(request.method())) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        String form = buffer.readUtf8();
        StringBuilder builder = new StringBuilder(form);
        append(builder, "game_id", TwBaseInfo.gAppId);
        append(builder, "channel_id", TwBaseInfo.gChannelId);
        // An unchanged length means neither field was appended, so the original request goes on
        // without being rebuilt.
        if (builder.length() == form.length()) {
            return chain.proceed(request);
        }
        // The body's own content type is kept; form-urlencoded is used only when the body has
        // none.
        MediaType type = body.contentType() != null ? body.contentType() : MediaType.parse("application/x-www-form-urlencoded");
        return chain.proceed(request.newBuilder()
                .method(request.method(), RequestBody.create(type, builder.toString()))
                .build());
    }

    private void append(StringBuilder form, String key, String value) throws IOException {
        // The leading "&" lets the check match a key at the very start: "game_id=5&x=1" becomes
        // "&game_id=5&x=1", which contains "&game_id=", while a key such as "xgame_id=" does not
        // match.
        if (TextUtils.isEmpty(value) || ("&" + form).contains("&" + key + "=")) {
            return;
        }
        // The "&" is added only before a second field: an empty body becomes "game_id=7", not
        // "&game_id=7".
        if (form.length() > 0) {
            form.append('&');
        }
        // The value is URL-encoded as UTF-8; the key is appended as it is.
        form.append(key).append('=').append(URLEncoder.encode(value, "utf-8"));
    }
}
