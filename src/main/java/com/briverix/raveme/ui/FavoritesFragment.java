/*
 * Shows the saved favorite raves in a list and reloads them from the database each time the screen
 * resumes. fetchList starts an async request. Its callback stores the result in raveList and hops
 * to the UI thread, where refreshList rebuilds the adapter and the empty-state label. Tapping a
 * row passes that rave's id to RootActivity, which opens it in the generator; each row's speak
 * button reads its rave aloud. A speech listener added in onCreate under TTS_LISTENER_KEY shows a
 * fullscreen ad when an utterance completes, and onDestroy removes it by the same key.
 */
package com.briverix.raveme.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.raveme.R;
import com.briverix.raveme.data.DBManager;
import com.briverix.raveme.data.DBRequest;
import com.briverix.raveme.data.DBRequestFactory;
import com.briverix.raveme.data.DBRequestListener;
import com.briverix.raveme.data.DBResponse;
import com.briverix.raveme.data.DMRave;
import com.briverix.raveme.utils.RaveAdapter;
import com.briverix.raveme.utils.SettingsManager;
import com.briverix.raveme.utils.SpeechManager;

import java.util.List;

public class FavoritesFragment extends AdFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Key under which this fragment's speech listener is added and later removed; the generator
     * and splash screens use their own keys.
     */
    private static final String TTS_LISTENER_KEY = "frag_fav";

    /**
     * Last list fetched from the database. It is written in the request callback and read on the
     * UI thread by refreshList and onItemClick, whose row positions index into it.
     */
    private List<DMRave> raveList;
    private ListView lvFavorites;
    private TextView txtEmpty;
    /**
     * True while a fetch is in flight, so repeated resumes do not start overlapping requests.
     */
    private boolean refreshing;

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.adRatio = 0.5f;
        this.fragmentName = "Favorites";

        SpeechManager speechMgr = SpeechManager.getInstance();
        // A finished utterance is the point at which this screen shows its fullscreen ad.
        speechMgr.addInitListener(TTS_LISTENER_KEY, new SpeechManager.TTSListener() {
            @Override
            public void onUtteranceCompleted(SpeechManager sender) {
                showFullscreenAd();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        lvFavorites = view.findViewById(R.id.lvFavorites);
        txtEmpty = view.findViewById(R.id.txtEmpty);

        lvFavorites.setScrollingCacheEnabled(true);
        lvFavorites.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        SpeechManager speechMgr = SpeechManager.getInstance();
        // Stops any speech in progress so it does not keep playing after the screen leaves the
        // foreground.
        speechMgr.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up favorites added or removed on the generator screen
        // since the last visit.
        fetchList();
    }

    @Override
    public void onDestroy() {
        SpeechManager speechMgr = SpeechManager.getInstance();
        speechMgr.removeInitListener(TTS_LISTENER_KEY);

        super.onDestroy();
    }

    // region --- ----- --- DATA OPERATIONS --- ----- ---

    private void fetchList() {
        // The check and the set happen under one lock, so only one caller starts a request; a
        // second call while refreshing returns at once.
        synchronized (this) {
            if (refreshing) {
                return;
            }
            refreshing = true;
        }

        DBRequest request = DBRequestFactory.getFavoriteRaves();
        request.listener = new DBRequestListener() {
            @Override
            public void requestDidFinish(DBRequest request, DBResponse response) {
                // A null response becomes a null list, which refreshList ignores, so the previous
                // rows stay on screen.
                raveList = (response != null ? response.getAllModels() : null);

                Activity activity = getActivity();
                if (activity != null) {
                    // Views may only be touched on the UI thread, so the refresh is posted there;
                    // when no activity is attached, nothing is posted.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();

                            synchronized (this) {
                                refreshing = false;
                            }
                        }
                    });
                }
            }
        };
        DBManager.getInstance().runRequestAsync(request);
    }

    private void refreshList() {
        // lvFavorites is null until onCreateView has run, so the list is rebuilt only once both
        // the data and the views exist.
        if (raveList != null && lvFavorites != null) {
            // A new adapter is built on each refresh and filled in raveList's order, which keeps
            // row positions equal to list indexes.
            RaveAdapter adapter = new RaveAdapter(getActivity(), R.layout.favorite_item);
            // Each row's speak button reports to this fragment's onClick.
            adapter.setButtonListener(this);
            adapter.addAll(raveList);
            lvFavorites.setAdapter(adapter);

            // The empty label shows only for an empty list; INVISIBLE rather than GONE keeps its
            // layout space.
            txtEmpty.setVisibility(raveList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // endregion

    // region --- ----- --- EVENT HANDLERS --- ----- ---

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSpeak) {
            // The row's button carries its DMRave as the view tag.
            DMRave rave = (DMRave)view.getTag();

            SettingsManager settingsMgr = SettingsManager.getInstance();
            float speed = settingsMgr.getFloat(R.string.pref_speech_speed, 1.0f);

            SpeechManager speechMgr = SpeechManager.getInstance();
            // Any current utterance is stopped before the language and rate change, so the new
            // text starts at once with this rave's settings; speed falls back to 1.0 when unset.
            speechMgr.stop();
            speechMgr.setLanguage(rave.language);
            speechMgr.setSpeechRate(speed);
            speechMgr.speak(rave.text);

            sendEvent(getResources().getString(R.string.analytics_category), "favorites_speak");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position maps straight to raveList because the adapter was filled from it in order.
        DMRave rave = raveList.get(position);

        // The cast requires RootActivity as the host; the generator opens with this rave's id and
        // loads it as a stored favorite.
        RootActivity actRoot = (RootActivity)getActivity();
        actRoot.setCurrentScreen(RootActivity.SCREEN.GENERATOR, rave.id);

        sendEvent(getResources().getString(R.string.analytics_category), "favorites_select");
    }

    // endregion
}
