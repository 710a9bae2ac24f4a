/*
 * Feeds a grid with one Button per SSVideoPlayListBean, each showing the bean's name. currentPlay,
 * -1 for none, marks which button is selected. A tap asks btnClickListener, and only a true answer
 * moves the selection and redraws the grid. The list is held by reference, so its owner's changes
 * show after notifyDataSetChanged.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;

import java.util.List;

/**
 * The episodes of an audio series as buttons of a grid; the one playing is selected. A tap goes to
 * the BtnClickListener, and selects the episode when it answers true.
 */
public class AudioPlayerAdapter extends BaseAdapter {
    private final Context context;
    private final List<SSVideoPlayListBean> list;
    private BtnClickListener btnClickListener;
    private int currentPlay = -1;

    public interface BtnClickListener {
        boolean btnClick(int position);
    }

    public AudioPlayerAdapter(Context context, List<SSVideoPlayListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setBtnClickListener(BtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    public void setCurrentPlay(int currentPlay) {
        this.currentPlay = currentPlay;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getItem and getView are never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every view this adapter hands out is a Button made below, so a recycled view casts; only
        // a new button needs its background and opaque white text.
        Button button = (Button) convertView;
        if (button == null) {
            button = new Button(context);
            button.setBackgroundResource(R.drawable.audio_episode_bg);
            button.setTextColor(0xffffffff);
        }
        button.setText(list.get(position).getStrVideoName());
        button.setSelected(position == currentPlay);
        // The listener is set again on every bind because a recycled button may now stand for
        // another position.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener set, a tap changes nothing.
                if (btnClickListener != null && btnClickListener.btnClick(position)) {
                    setCurrentPlay(position);
                    notifyDataSetChanged();
                }
            }
        });
        return button;
    }
}
