/*
 * Shows a list of DMRave items as rows that hold the item text and a speak button, and reuses rows
 * it has already inflated through a holder kept in the view tag. A button is enabled only when
 * SpeechManager reports the item's language as supported. All buttons share one click listener,
 * which reads the clicked item back from the button's tag.
 */
package com.briverix.raveme.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briverix.raveme.R;
import com.briverix.raveme.data.DMRave;

public class RaveAdapter extends ArrayAdapter<DMRave>{

    private static class ViewHolder {
        private TextView  text;
        private ImageButton  button;
    }

    private View.OnClickListener buttonListener;

    public RaveAdapter(Context context, int rootLayoutId) {
        super(context, rootLayoutId);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_item, parent, false);
            vh = new ViewHolder();
            vh.text = convertView.findViewById(R.id.txtRave);
            vh.button = convertView.findViewById(R.id.btnSpeak);

            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }

        DMRave item = getItem(position);

        if (item != null && vh != null) {
            SpeechManager sm = SpeechManager.getInstance();
            vh.text.setText(item.text);
            vh.button.setEnabled(sm.supportsLanguage(item.language));
            vh.button.setOnClickListener(buttonListener);
            // The shared listener gets no position, so this tag is how it knows which item was
            // clicked.
            vh.button.setTag(item);
        }

        return convertView;
    }

    public void setButtonListener(View.OnClickListener onClickListener) {
        this.buttonListener = onClickListener;
    }
}
