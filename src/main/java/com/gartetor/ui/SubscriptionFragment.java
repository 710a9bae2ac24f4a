/*
 * Hosts the home screen: it inflates the layout, wires the menu, scan and code-entry buttons, and
 * binds the grid to channelList through an adapter the subclass supplies. Subclasses decide what a
 * tap, a scan and a submitted code do, and start the load task from loadLocalSubscription. That
 * task reports back through onPreExecute, which empties the list, and onUpdateProgress, which
 * appends one channel at a time, each followed by a grid refresh. The lifecycle order matters:
 * attach sets mActivity and the DAO, view creation builds the widgets, activity creation sets the
 * title, logs in and handles a pending code, and every resume reloads.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.dao.CollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.task.AsyncTaskListener;

import java.util.ArrayList;

/**
 * Home: the title bar (menu, title, scan), the manual code input and the grid of the user's
 * channels, reloaded from the local store on each resume. The subscription load task fills
 * channelList through this listener. Each app says what a channel, a scan and a code open.
 */
public abstract class SubscriptionFragment extends Fragment implements AsyncTaskListener {

    protected static SubscriptionFragment sSubscriptionFragment;

    protected Activity mActivity;
    protected TextView tvAppTitle;
    /**
     * Shared by reference with the grid adapter and filled by the load task callbacks; it is
     * cleared and refilled, never replaced, so the adapter keeps seeing the same list.
     */
    protected ArrayList<RssChannelInfo> channelList = new ArrayList<RssChannelInfo>();
    protected SubscriptionScrollPagerAdapter pagerAdapter;
    protected ActivityIntent tempIntent;
    protected SubscribedChannelsLoadTask task;
    protected CollectionsDao collectionsDao;
    private View llIsbnInput;
    private EditText etIsbn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Created here, before any view exists, so loadLocalSubscription and subclasses can rely
        // on it from onResume on.
        collectionsDao = new CollectionsDao(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gartetor_subscription, container, false);
        tvAppTitle = (TextView) view.findViewById(R.id.tvAppTitle);
        llIsbnInput = view.findViewById(R.id.llIsbnInput);
        etIsbn = (EditText) view.findViewById(R.id.etIsbn);
        view.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).toggleMenu();
            }
        });
        view.findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scan();
            }
        });
        view.findViewById(R.id.btnIsbnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed so whitespace-only input counts as empty and is ignored; a real code
                // hides the input bar and is passed on in the same "CaptureIsbn" extra used by a
                // launch intent.
                String code = etIsbn.getText().toString().trim();
                if (code.length() > 0) {
                    setInputViewState(false);
                    startISBNLoading(new Intent().putExtra("CaptureIsbn", code));
                }
            }
        });
        GridView gvChannels = (GridView) view.findViewById(R.id.gvChannels);
        // The adapter is built on channelList itself, so later additions only need
        // notifyDataSetChanged to show.
        pagerAdapter = newSubscriptionAdapter(mActivity, channelList);
        gvChannels.setAdapter(pagerAdapter);
        gvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SubscriptionFragment.this.onItemClick(position);
            }
        });
        gvChannels.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press on any cell flips edit mode, showing or hiding the delete marks on
                // every channel cell at once.
                pagerAdapter.setEditMode(!pagerAdapter.isEditMode());
                return true;
            }
        });
        return view;
    }

    /** Sets the title, logs in, and handles a code the screen was started with ("CaptureIsbn"). */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleForActivity();
        bindLoginService();
        Intent intent = mActivity.getIntent();
        if (intent.hasExtra("CaptureIsbn")) {
            startISBNLoading(intent);
            // Removing the extra after use means the same code is not acted on again if this
            // method runs once more for the same activity intent.
            intent.removeExtra("CaptureIsbn");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up channels added in SubscriptionContentCenterActivity
        // or deleted in edit mode.
        loadLocalSubscription();
    }

    protected abstract void setTitleForActivity();

    protected abstract SubscriptionScrollPagerAdapter newSubscriptionAdapter(Context context,
            ArrayList<RssChannelInfo> channelList);

    /** Opens the channel at position; a null channel is the "add" cell. */
    public abstract void onItemClick(int position);

    protected abstract void scan();

    /** Acts on the code in the intent's "CaptureIsbn" extra. */
    protected abstract void startISBNLoading(Intent data);

    /** Starts task, a SubscribedChannelsLoadTask on collectionsDao with this listener. */
    protected abstract void loadLocalSubscription();

    /** Logs the saved user in; apps do it here. */
    protected void bindLoginService() {
    }

    @Override
    public void onPreExecute() {
        // Clearing before the task publishes keeps a reload from duplicating cells already shown.
        channelList.clear();
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateProgress(Object channel) {
        // The task must publish RssChannelInfo objects, or null for the add cell; anything else
        // fails this cast.
        channelList.add((RssChannelInfo) channel);
        pagerAdapter.notifyDataSetChanged();
    }

    protected RssChannelInfo getChannelInfo(int position) {
        // May return null, which marks the add cell rather than a channel.
        return channelList.get(position);
    }

    protected void startSubscriptionContentCenterActivity() {
        // Opens the list of channels not yet on the grid, sliding it in from the right over the
        // held current screen.
        startActivity(new ActivityIntent(new Intent(mActivity, SubscriptionContentCenterActivity.class),
                R.anim.slide_in_right, R.anim.hold));
    }

    /** The library search is a web app at the channel's URL. */
    protected ActivityIntent getLibrarySearchIntent(RssChannelInfo channelInfo) {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(channelInfo.getUseClientTool());
        params.setUrl(channelInfo.getUrl());
        params.setTitle(channelInfo.getChannel());
        Intent intent = new Intent(mActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Copies the channel's title, URL and useClientTool into the params that
        // WebAppViewerActivity reads from the "webViewerParams" extra.
        return new ActivityIntent(intent, R.anim.slide_in_right, R.anim.hold);
    }

    protected void startActivity(ActivityIntent activityIntent) {
        mActivity.startActivity(activityIntent.getIntent());
        // The transition must be set right after startActivity to apply to that launch.
        mActivity.overridePendingTransition(activityIntent.getEnterAnim(), activityIntent.getExitAnim());
    }

    protected void setInputViewState(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no room and the grid moves up.
        llIsbnInput.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected EditText getEtIsbn() {
        return etIsbn;
    }

    protected void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request that the system may decline.
        imm.showSoftInput(etIsbn, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The scanned code needs a logged-in user: offers the login screen. */
    protected void showDialog() {
        MenuFragment.offerLogin(mActivity);
    }
}
