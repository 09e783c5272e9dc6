/*
 * Shows SendView's members as checkbox rows with a name and, for events, the attending state, each
 * row inflated fresh. A row tap flips the item's checked flag and the checkbox together and asks
 * SendView to show its name view again. If any of SendView.members is checked, SendView is also
 * asked to make the member info read-only.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Types;

/**
 * Rows of the send screen's member overlay. Tapping a row checks or unchecks the member, and the
 * name view behind the overlay is shown again from the checked members, read-only while any is
 * checked. Event rows also show the member's attending state.
 */
public class SendViewMemberListAdapter extends ArrayAdapter<MemberSendItem> {

    SendView sendView;

    public SendViewMemberListAdapter(Activity activity, SendView sendViewArg) {
        // No list is passed, so the adapter starts empty and rows appear only once items are added
        // to it.
        super(activity, R.layout.sendmemberlistrow);
        sendView = sendViewArg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MemberSendItem memberSendItem = getItem(position);
        View row = sendView.getActivity().getLayoutInflater()
                .inflate(R.layout.sendmemberlistrow, parent, false);

        final CheckBox cb = (CheckBox) row.findViewById(R.id.sendMemberListRowCB);
        cb.setChecked(memberSendItem.checked);

        TextView nameTV = (TextView) row.findViewById(R.id.sendMemberListRowNameTV);
        nameTV.setTypeface(SendView.font);
        nameTV.setText(memberSendItem.firstName + " " + memberSendItem.lastName);

        TextView statusTV = (TextView) row.findViewById(R.id.sendMemberListRowStatusTV);
        // Only the three listed attending values set a label; any other value leaves the status
        // view as the layout defines it.
        if (memberSendItem.attending == Types.EventAttendingType.INVITED) {
            statusTV.setText(R.string.EVENT_INVITED_LBL_TAG);
        } else if (memberSendItem.attending == Types.EventAttendingType.ATTENDING) {
            statusTV.setText(R.string.EVENT_ATTENDING_LBL_TAG);
        } else if (memberSendItem.attending == Types.EventAttendingType.NOTATTENDING) {
            statusTV.setText(R.string.EVENT_NOT_ATTENDING_LBL_TAG);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberSendItem.checked = !memberSendItem.checked;
                // The checkbox is set by hand because the row is not rebuilt after the flag
                // changes.
                cb.setChecked(memberSendItem.checked);

                sendView.showNameView();
                // The loop scans SendView.members, not this adapter's items, and stops at the
                // first checked one; with none checked, the info stays as showNameView left it.
                for (MemberSendItem item : sendView.members) {
                    if (item.checked) {
                        sendView.memberInfoReadOnly();
                        break;
                    }
                }
            }
        });
        return row;
    }
}
