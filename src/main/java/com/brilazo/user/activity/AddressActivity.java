/*
 * Shows one level of a region picker and saves the region the user finally chooses. Each instance
 * loads the child regions of one parent id from the local database and lists them in a
 * RecyclerView with a header and a footer. Tapping a row flagged isCityCode opens another instance
 * of this screen one level down, passing the row's type as the new parent id and its name as the
 * province. Tapping any other row posts that region to the server. On success the screen sets
 * RESULT_OK and finishes. Each parent level then finishes in onActivityResult, so the whole chain
 * of pickers closes.
 */
package com.brilazo.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.CryptoUtils;
import com.brilazo.common.http.HttpClient;
import com.brilazo.common.http.LoadMoreAdapter;
import com.brilazo.database.DatabaseManager;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.RegionCode;
import com.brilazo.user.alias.UserEventDispatcher;
import com.brilazo.view.decoration.DividerDecoration;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
    /**
     * Parent id used to query child regions in onPostCreate. It is read from the "_id" extra and
     * is 0 when the extra is absent.
     */
    private int addressId;
    /**
     * Province name handed down through the "_province" extra and put in front of the chosen
     * city's name. start() never sets this extra.
     */
    private String province;
    /**
     * 1dp converted to pixels once in onCreate. Only the row whose position satisfies
     * isFooterPosition gets this elevation.
     */
    private int cardElevation;
    private AddressAdapter adapter;
    private RecyclerView recyclerView;
    private boolean dirty = false;

    /**
     * Every row shares this listener. It reads the RegionCode from the tag that
     * AddressItemHolder.bind sets, so a view without a tag does nothing.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RegionCode cityCode = (RegionCode) v.getTag();
            if (cityCode != null) {
                if (cityCode.isCityCode) {
                    // a province was picked: open the next level to choose the city
                    startForResult(AddressActivity.this, cityCode.type,
                            RegionCode.stripAdminSuffix(cityCode.name));
                } else {
                    // A leaf entry is sent to the server. This screen closes only after the server
                    // confirms the change.
                    updateAddress(cityCode);
                }
            }
        }
    };

    /**
     * Opens a deeper level and waits for its result. Request code 100 is the value
     * onActivityResult checks. The id passed here becomes the new instance's addressId for its
     * database query.
     */
    public static void startForResult(Activity activity, int id, String province) {
        Intent intent = new Intent();
        intent.putExtra("_id", id);
        intent.putExtra("_province", province);
        intent.setClass(activity, AddressActivity.class);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Entry point for the first level. It sets no province extra, and the caller gets no result
     * back.
     */
    public static void start(Context context, int id) {
        Intent intent = new Intent();
        intent.putExtra("_id", id);
        intent.setClass(context, AddressActivity.class);
        context.startActivity(intent);
    }

    /**
     * Posts the chosen region's code, encrypted by CryptoUtils with the device id as the key. The
     * device id itself is sent as plain text. OkHttp runs the callback on a worker thread, so
     * every UI step goes through runOnUiThread or showToast.
     */
    private void updateAddress(RegionCode cityCode) {

        String imei = AppUtils.getDeviceId2(context);
        // The display string is built before the call so the callback can broadcast it. For
        // province "P" and a stripped city name "C" it becomes "P C".
        final String address = province + " " + RegionCode.stripAdminSuffix(cityCode.name);

        FormBody body = new FormBody.Builder()
                .add("data", CryptoUtils.encrypt(imei, String.valueOf(cityCode.code)))
                .add("imei",  imei)
                .build();

        Request request = new Request.Builder().post(body).url(ApiConfig.areaUrl).build();

        HttpClient httpClient = HttpClient.getInstance(context);
        httpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast(context.getString(R.string.msg_motify_faild));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // If status, msg or code is missing, the getter throws JSONException. That case
                // falls to the catch below, which shows the same failure toast as a network error.
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    final boolean status = jsonBody.getBoolean("status");
                    final String msg = jsonBody.getString("msg");
                    final int code = jsonBody.getInt("code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status) {
                                Toast.makeText(context, R.string.msg_motify_success, Toast.LENGTH_SHORT).show();
                                // Listeners receive the new address string. RESULT_OK makes the
                                // previous level's onActivityResult finish too, so every picker
                                // screen in the chain closes.
                                UserEventDispatcher.getInstance().notifyAddressChanged(address);
                                setResult(RESULT_OK);
                                goBack();
                            } else {
                                // 10001: the login session has expired
                                if (code == 10001) {
                                    Toast.makeText(context, R.string.msg_login_expired, Toast.LENGTH_SHORT).show();
                                    // On an expired session the stored login is cleared and the
                                    // screen closes without setting a result, so parent levels
                                    // stay open.
                                    UserInfoHelper.logout(AddressActivity.this);
                                    goBack();
                                } else {
                                    // Any other failure shows the server's own message and leaves
                                    // the list open for another pick.
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(context.getString(R.string.msg_motify_faild));
                }

            }
        });
    }

    /**
     * Moves the toast onto the main thread, because this method is called from OkHttp callback
     * threads.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful deeper level closes this one. A child left through goBack finishes
        // without setResult, so it returns RESULT_CANCELED and this level stays open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        addressId = getIntent().getIntExtra("_id", 0);
        province = getIntent().getStringExtra("_province");
        cardElevation = AppUtils.dpToPx(getBaseContext(), 1.0F);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // setTitle must come before super.onPostCreate. BaseActivity.onPostCreate builds the
        // toolbar and copies getTitle() into it at that moment.
        setTitle(R.string.msg_mine_address);
        super.onPostCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AddressAdapter(context, recyclerView);
        DividerDecoration decoration = new DividerDecoration.DividerDecorationBuilder(context)
                .setPadding(0, 0).setColor(ContextCompat.getColor(context, R.color.color_diver))
                .setHeight(1).build();
        decoration.setDrawLast(true);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // The region list is read synchronously by parent id and handed to the adapter once.
        // Nothing reloads it later.
        List<RegionCode> cityCodes = DatabaseManager.getInstance(context).getCities(addressId);
        adapter.setData(cityCodes);
    }

    private class AddressItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CardView cardView;
        public AddressItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }

        public void bind(RegionCode cityCode, int position) {
            nameView.setText(cityCode.name);
            itemView.setTag(cityCode);
            itemView.setOnClickListener(itemClickListener);
            // Elevation is nonzero only when position equals items.size(). With five items that is
            // position 5, and every other row stays flat.
            cardView.setCardElevation(adapter.isFooterPosition(position) ? cardElevation : 0);
            cardView.setMaxCardElevation(adapter.isFooterPosition(position) ? cardElevation : 0);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Both header and footer are enabled. The header comes from createHeaderHolder and item rows
     * from createItemHolder. onCreateViewHolder replaces the footer with its own layout.
     */
    private class AddressAdapter extends LoadMoreAdapter<RegionCode> {

        public AddressAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
            setHeaderVisible(true);
            setFooterVisible(true);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder() {
            View view = View.inflate(context, R.layout.head_list_margin_layout, null);
            View dividerView = view.findViewById(R.id.view_div_line);
            // Shows the divider line inside the margin header, which the layout otherwise does not
            // display.
            dividerView.setVisibility(View.VISIBLE);
            return new HeaderHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_address_layout, parent, false);
            return new AddressItemHolder(itemView);
        }

        @Override
        public void bindItemHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof AddressItemHolder) {
                AddressItemHolder itemHolder = (AddressItemHolder) viewHolder;
                RegionCode cityCode = getItem(position);
                itemHolder.bind(cityCode, position);
            }
        }

        /**
         * items belongs to LoadMoreAdapter. The answer follows the list's current size, so it
         * changes whenever setData replaces the data.
         */
        public boolean isFooterPosition(int position) {
            return items.size() == position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View itemView;
            // 1: header, 3: footer
            switch (viewType) {
                case TYPE_HEADER:
                    holder = createHeaderHolder();
                    break;
                // The footer holder has no bind method, and bindItemHolder's instanceof check
                // skips it, so the footer stays static.
                case TYPE_FOOTER:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_city_foot_layout, parent, false);
                    holder = new AddressActivity.FooterHolder(itemView);
                    break;
                default:
                    holder = createItemHolder(parent, viewType);
                    break;
            }
            return holder;
        }
    }
}
