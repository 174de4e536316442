/*
 * Shows stored search history and hot search words as tappable word views, and reports a tapped
 * word to the host activity when it implements KeywordListener. onAttach captures the listener and
 * onCreate the activity context. onViewCreated binds the views, tints the delete icon, attaches
 * clicks and loads both lists. History comes straight from HistoryStore. Hot words come from an
 * HTTP GET of ApiService.searchUrl, whose JSON is parsed on the OkHttp callback thread and
 * delivered on the main thread through an RxJava Observable.
 */
package com.brilazo.daguzhe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.database.HistoryStore;
import com.brilazo.daguzhe.view.HotWordView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHisFragment extends Fragment {

    @BindView(R.id.tv_his_tip)
    View mHisTipView;

    @BindView(R.id.tv_hot_tip)
    View mHotTipView;

    @BindView(R.id.search_his)
    HotWordView mSearchHisView;

    @BindView(R.id.search_hot)
    HotWordView mSearchHotView;

    @BindView(R.id.lin_del_his)
    View mDelHisView;

    private Context context;
    /**
     * Null when the host does not implement KeywordListener; word taps then do nothing.
     */
    private KeywordListener keywordListener;

    public static SearchHisFragment newInstance() {
        return new SearchHisFragment();
    }

    /**
     * The hot section is made visible at once, before the network result arrives.
     */
    private void showSearchViews() {
        loadHistory();
        loadHotWords();
        mHotTipView.setVisibility(View.VISIBLE);
        mSearchHotView.setVisibility(View.VISIBLE);

    }

    private void loadHistory() {
        List<String> history = HistoryStore.getInstance(context).getHistory();
        // An empty history hides the whole history section, including the delete button.
        if (!history.isEmpty()) {
            mHisTipView.setVisibility(View.VISIBLE);
            mSearchHisView.setVisibility(View.VISIBLE);
            mDelHisView.setVisibility(View.VISIBLE);
            mSearchHisView.setHotWords(history);
        } else {
            mHisTipView.setVisibility(View.GONE);
            mSearchHisView.setVisibility(View.GONE);
            mDelHisView.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        // Clears both the stored history and the words on screen, then hides the section.
        mDelHisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryStore.getInstance(context).clearHistory();
                mSearchHisView.clearWords();
                mHisTipView.setVisibility(View.GONE);
                mSearchHisView.setVisibility(View.GONE);
                mDelHisView.setVisibility(View.GONE);
            }
        });

        mSearchHisView.setOnWordsClick(new HotWordView.OnWordClickListener() {
            @Override
            public void onWordClick(String text) {
                if (keywordListener != null) {
                    // The flag is true for history words and false for hot words, telling the
                    // listener where the word came from.
                    keywordListener.onKeywordSelected(text, true);
                }
            }
        });
        mSearchHotView.setOnWordsClick(new HotWordView.OnWordClickListener() {
            @Override
            public void onWordClick(String text) {
                if (keywordListener != null) {
                    keywordListener.onKeywordSelected(text, false);
                }
            }
        });
    }

    /**
     * Fetches hot words and shows them; on a network or JSON error the hot section is hidden.
     */
    private void loadHotWords() {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<String>> e) throws Exception {
                Request request = new Request.Builder().url(ApiService.searchUrl).build();
                HttpClient.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ioException) {
                        // onError ends the stream, and the RxJava 2 emitter ignores the onComplete
                        // that follows it.
                        e.onError(ioException);
                        e.onComplete();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Runs on OkHttp's background thread, which is why the Observable switches
                        // to the main thread before touching views.
                        String json = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Expects {"status":true,"data":{"list":[{"word":...}]}}. A false
                            // status emits nothing and raises no error, so the hot section stays
                            // as it was.
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                List<String> words = new ArrayList<>();
                                JSONArray listArr = jsonObject.getJSONObject("data").getJSONArray("list");
                                for (int i = 0; i < listArr.length(); i++) {
                                    String text = listArr.getJSONObject(i).getString("word");
                                    words.add(text);
                                }
                                e.onNext(words);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // A parse failure reaches the observer's onError, which hides the hot
                            // section.
                            e.onError(e1);
                            e.onComplete();
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<String> value) {
                        showHotWords(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mHotTipView.setVisibility(View.GONE);
                        mSearchHotView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows the hot section. A null or empty list leaves the word view with whatever it held
     * before.
     */
    private void showHotWords(List<String> hotWords) {
        mHotTipView.setVisibility(View.VISIBLE);
        mSearchHotView.setVisibility(View.VISIBLE);
        if (hotWords != null && !hotWords.isEmpty()) {
            mSearchHotView.setHotWords(hotWords);
        }
    }

    /**
     * Public entry point to reread HistoryStore, for example after a new search has been saved.
     */
    public void refreshHistory() {
        loadHistory();
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface.
        if (context instanceof KeywordListener) {
            this.keywordListener = (KeywordListener) context;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_his, container, false);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Tints the delete icon with the title colour at 16 dp.
        ViewUtils.setTintedIcon(view, R.id.img_del_his, R.raw.ic_delete_16px,
                ContextCompat.getColor(context, R.color.color_goods_title), AppUtils.dpToPx(context, 16.0F));
        bindClickListeners();
        // Must follow ButterKnife.bind, since both steps use the bound views.
        showSearchViews();
    }

    /**
     * Implemented by the host activity. delFromHis is true when the word came from history and
     * false for a hot word.
     */
    public interface KeywordListener {
        void onKeywordSelected(String keyword, boolean delFromHis);
    }
}
