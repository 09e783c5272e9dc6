/*
 * Lists SendView's templates as JSON rows, where the presence of "TemplateId" tells templates from
 * category headers. Headers are bold, tinted and disabled; tapping a template row stores its id on
 * SendView and opens the preview for it.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;

import org.json.JSONObject;

/**
 * Rows of the send screen's template list. A row without TemplateId is a category header
 * {"Category": name}; a template row shows its Title and opens the template's preview.
 */
public class SendViewTemplateListAdapter extends ArrayAdapter<JSONObject> {

    SendView sendView;

    public SendViewTemplateListAdapter(Activity activity, SendView sendViewArg) {
        super(activity, R.layout.sendtemplatelistrow);
        sendView = sendViewArg;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report disabled, so the list does not treat them as selectable or clickable.
        return getItem(position).has("TemplateId");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject template = getItem(position);
        TextView row = (TextView) sendView.getActivity().getLayoutInflater()
                .inflate(R.layout.sendtemplatelistrow, parent, false);
        row.setTypeface(SendView.font);

        if (!template.has("TemplateId")) {
            // optString yields an empty string when the key is missing, so a header without
            // "Category" shows blank.
            row.setText(template.optString("Category"));
            row.setTypeface(SendView.font, Typeface.BOLD);
            row.setBackgroundResource(R.color.sendViewHeaderRow);
            // Headers return before any click listener is set.
            return row;
        }

        row.setText(template.optString("Title"));
        row.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // templateId is stored on SendView before the preview opens; optInt gives 0 if the
                // value is not a number.
                sendView.templateId = template.optInt("TemplateId");
                sendView.showTemplatePreviewView(sendView.templateId);
            }
        });
        return row;
    }
}
