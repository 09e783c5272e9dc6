/*
 * Runs a multi-step send screen inside a fragment. The user picks a message template, filtered by
 * country and language, then enters or picks a recipient, confirms it, chooses a delivery method
 * and optionally a reminder, and the invite or share request goes out. Each step is drawn by a
 * show method that empties the shared sendInvitationNameRL container and records the step in
 * currentView. onBackPressed and sendCB read currentView to decide where to go next. Requests go
 * out through message classes, and their replies come back as local broadcasts that onMsgReceive
 * parses and passes to handleMsg. handleMsg fills template, member and preview state or finishes
 * the send, while fields such as invitationItem, members, filteredMembers, sendByMethodTypeKey and
 * reminderScheduleDateTime carry the user's choices from step to step.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.nm.CustomScrollView;
import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberItemComparator;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.SendByMethodType;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventInviteMessage;
import com.pridalor.nm.model.message.EventInviteesMessage;
import com.pridalor.nm.model.message.InviteMessage;
import com.pridalor.nm.model.message.TemplateListMessage;
import com.pridalor.nm.model.message.TemplatePreviewMessage;
import com.pridalor.nm.model.message.VideoRecipientsMessage;
import com.pridalor.nm.task.SendSmsTask;
import com.pridalor.nm.util.EmailUtil;
import com.pridalor.nm.util.FacebookMessengerUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.LineChatUtil;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.util.WeChatUtil;
import com.pridalor.nm.util.WhatsAppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is reset in onCreateView, and the three broadcast receivers registered there are
 * removed in onDestroyView, so the fragment only reacts to replies while its view exists.
 */
public class SendView extends ExtFragment {

    /**
     * Static, so every instance shares it; onCreateView reloads it from the DefaultFont asset each
     * time, so the most recently created view decides the typeface used by every step and dialog.
     */
    static Typeface font;

    /**
     * Abbreviation taken from the DefaultLanguage argument; it is empty when that argument is
     * missing or of an unexpected type, and null when the fragment has no arguments at all.
     */
    String defaultLanguage;
    /**
     * Language entries from the Languages argument, each a map holding "name" and "abbr" entries;
     * getLanguages and getAbbrForLanguage search these maps by key text.
     */
    ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    /**
     * Templates currently listed. It holds either the flat Templates array from the server or a
     * copy of the array chosen from messageTemplatesObj for the selected country and language.
     */
    JSONArray messageTemplates;
    /**
     * Nested template data for the object form of the reply: country key to language key to array
     * of templates. It is null when the server sent the flat array form.
     */
    JSONObject messageTemplatesObj;
    /**
     * Map from language key to the language name shown in the spinner; when null, the language
     * spinner is hidden and the default language key is used.
     */
    JSONObject messageTemplatesLanguages;
    /**
     * Map from country key to the country name shown in the spinner; when null, the country
     * spinner is hidden and the default country key is used.
     */
    JSONObject messageTemplatesCountries;
    /**
     * Fallback template arrays keyed by language, used when a country has an empty array for the
     * chosen language.
     */
    JSONObject messageTemplatesDefaults;
    /**
     * Country key the template list starts on, taken from the DefaultCountry of the templates
     * reply.
     */
    String messageTemplatesDefaultCountry;
    /**
     * Language key the template list starts on, taken from the DefaultLanguage of the templates
     * reply.
     */
    String messageTemplateDefaultLanguage;
    /**
     * Copied from the memberTemplateViewRemindersEnabled argument; it is false when no arguments
     * are given.
     */
    boolean remindersEnabledForAll;
    /**
     * Overlay inflated by showMemberList and kept in a field so that each close handler removes
     * this exact view from viewsendTopRL.
     */
    public View memberListView;
    /**
     * Current step. sendCB uses it to choose the next step and onBackPressed uses it to choose the
     * previous one, so every show method must set it before any listener can read it.
     */
    Types.ShareViewType currentView;
    /**
     * Delivery methods under string keys such as "sendToMethodTypeText". initSendByMethodTypes
     * rebuilds it each time the send-by step opens, and sendInviteMsg looks up the chosen one
     * through sendByMethodTypeKey.
     */
    public HashMap<String, SendByMethodType> sendToMethodTypes;
    /**
     * Optional fixed country from the Country argument. showOrHideSpinner compares it with the
     * spinner item text, so it must be a displayed name, not a key.
     */
    public String useCountryS;
    /**
     * Optional fixed language from the Language argument, also matched against the displayed
     * spinner names rather than keys.
     */
    public String useLanguageS;
    /**
     * Recipient form inputs in the order first name, last name, telephone, email;
     * keyboardToolbarEntryNextCB moves focus through them in this order.
     */
    List<EditText> fields;
    /**
     * Last form field that gained focus, set by the focus listeners in showNameView and used by
     * the keyboard toolbar buttons.
     */
    EditText fieldInFocus;
    /**
     * MEMBER unless the arguments say otherwise. It selects titles, help tags, the back-button
     * path, which list startMemberList loads and which request sendInviteMsg sends.
     */
    Types.SendType sendType;
    /**
     * -1 means no template is chosen yet. A value passed in the arguments opens that template's
     * preview at once instead of the list.
     */
    int templateId;
    /**
     * Video id used for the templates request and the video-recipients request; -1 when not given.
     */
    int videoId;
    /**
     * Event id used for the invitees request and the event invite; -1 when not given.
     */
    int eventId;
    /**
     * When above zero, closeView removes one more fragment after removing this screen.
     */
    int extraCloseView;
    /**
     * Key into sendToMethodTypes for the chosen method. While it is null, sendCB opens the send-by
     * step; once set, sendCB skips that step and goes to the reminder or straight to sending.
     */
    String sendByMethodTypeKey;
    /**
     * Optional title for sends that are neither member nor event; when null, the video label is
     * used.
     */
    String templateHeaderStr;
    /**
     * When the reminder is due; null means no reminder. Submitting the recipient form clears it
     * and a reminder choice button sets it.
     */
    Calendar reminderScheduleDateTime;
    /**
     * Recipient typed or picked by the user. Once set, it refills the recipient form on later
     * visits and is passed with member, video and event requests.
     */
    InvitationItem invitationItem;
    /**
     * Text from the InvitationInfoStr argument; empty by default.
     */
    String sendInvitationInfoStr;
    /**
     * Adapter of the member list overlay, rebuilt by showMemberList and refilled by the search
     * toolbar buttons.
     */
    SendViewMemberListAdapter memberMemberListAdapter;
    /**
     * Adapter of the template list, rebuilt by initMemberTemplateListAdapter whenever the list or
     * its filter changes.
     */
    SendViewTemplateListAdapter memberTemplateListAdapter;
    /**
     * Recipients with a checked flag; the first checked one supplies the member id, the prefill
     * data and the reminder title. It is built from the memberSendMembers argument and replaced by
     * video-recipient and event-invitee replies.
     */
    ArrayList<MemberSendItem> members;
    /**
     * Result of the member list search. It is null until a search or reset, and after that
     * sending, askForReminder and the reminder title use it instead of members.
     */
    ArrayList<MemberSendItem> filteredMembers;
    /**
     * Recipient picked from the address book. The chooser dialogs fill it, then copy it into
     * invitationItem.
     */
    InvitationItem addressBookPerson;
    /**
     * True while the templates request is outstanding; showTemplateListView then only shows
     * progress instead of reading messageTemplates.
     */
    Boolean templateListMsgPending;
    /**
     * Set when the list was asked for while the request was pending, so handleMsg knows to show
     * the list once the reply arrives.
     */
    Boolean templateListMsgWaiting;
    /**
     * Tracks whether the keyboard is open, as inferred by the layout listener, so the toolbar is
     * shown and hidden once per change.
     */
    boolean keyboardIsOpen = false;
    /**
     * Last measured keyboard height, so the listener also reacts when the keyboard changes size
     * while it stays open.
     */
    int prevKeyboardHeight = 0;
    // The keyboard listener of the latest name view; a later visit or onDestroyView removes it.
    ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Duration in milliseconds of the slide-in used by the send-by and reminder steps.
     */
    final int animationSpeed = 600;
    /**
     * Set by the text watchers in the edit step. While true, a reminder choice stores its date but
     * does not send.
     */
    private boolean mIsMsgChanged = false;
    /**
     * When true, sendInviteMsg passes mCustomMsg with the invite; every member or video send
     * resets it to false.
     */
    private boolean mIsSaveForFuture = false;
    /**
     * Edited text, subject and body captured when the edit step's send button is pressed.
     */
    private CustomMsg mCustomMsg;
    /**
     * Container whose top margin the preview paths set to 35 dp.
     */
    private RelativeLayout mMarginRl;
    private Button mEditButton;
    /**
     * Text message from the last template preview reply; the edit step prefills from it.
     */
    private String mTextText;
    /**
     * Email subject from the last template preview reply.
     */
    private String mEmailSubject;
    /**
     * Email body from the last template preview reply.
     */
    private String mEmailText;
    final int SendByEnabledTag = 1;
    final int SendByDisabledTag = 2;
    /**
     * Request code for the contact picker, matched again in onActivityResult.
     */
    public static final int PICK_CONTACT = 0;

    /**
     * Builds the screen, reads the arguments, opens the first step and starts listening for
     * replies to the requests this screen makes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.viewsend, container, false);
        // Every field is reset here because a fragment instance can have its view created again
        // after onDestroyView; otherwise recipients, templates or a chosen method from the last
        // visit would carry over.
        invitationItem = null;
        addressBookPerson = null;
        memberTemplateListAdapter = null;
        memberMemberListAdapter = null;
        messageTemplates = null;
        messageTemplatesObj = null;
        messageTemplatesCountries = null;
        messageTemplatesLanguages = null;
        messageTemplatesDefaultCountry = null;
        messageTemplateDefaultLanguage = null;
        messageTemplatesDefaults = null;
        remindersEnabledForAll = false;
        members = null;
        filteredMembers = null;
        reminderScheduleDateTime = null;
        templateId = -1;
        videoId = -1;
        eventId = -1;
        // Loaded from the asset path named by the DefaultFont string resource.
        font = Typeface.createFromAsset(getActivity().getAssets(),
                getActivity().getString(R.string.DefaultFont));
        sendType = Types.SendType.MEMBER;
        extraCloseView = 0;
        languages = null;
        defaultLanguage = null;
        handleBackBtn = false;
        templateHeaderStr = null;
        sendInvitationInfoStr = "";
        templateListMsgPending = false;
        templateListMsgWaiting = false;
        useCountryS = null;
        useLanguageS = null;
        sendByMethodTypeKey = null;

        // Arguments override the defaults above; without arguments, members stays null.
        Bundle extras = getArguments();
        if (extras != null) {
            remindersEnabledForAll = extras
                    .getBoolean("memberTemplateViewRemindersEnabled");
            sendType = Types
                    .SendType.of(extras.getInt("memberTemplateViewType"));
            // The -1 and 0 defaults stand for "not given" and match the checks made later.
            videoId = extras.getInt("memberTemplateVideoId", -1);
            eventId = extras.getInt("memberTemplateEventId", -1);
            templateId = extras.getInt("memberTemplateTemplateId", -1);
            extraCloseView = extras.getInt("memberTemplateExtraCloseView", 0);

            // Each MemberItem is wrapped in a MemberSendItem, which carries the checked flag used
            // everywhere; a missing list gives an empty members list rather than null.
            ArrayList<MemberItem> memberItems = (ArrayList<MemberItem>) extras
                    .getSerializable("memberSendMembers");
            members = new ArrayList<MemberSendItem>();
            if (memberItems != null) {
                for (MemberItem memberItem : memberItems) {
                    MemberSendItem memberSendItem = new MemberSendItem(memberItem);
                    members.add(memberSendItem);
                }
            }

            // Unchecked cast of the Languages argument; entries are maps searched by their "name"
            // and "abbr" keys.
            languages = (ArrayList<HashMap<StringSerializable, StringSerializable>>) extras
                    .getSerializable("Languages");

            // DefaultLanguage may be a map, a StringSerializable or a String. From a map, the
            // value under "abbr" is used, so {abbr: en, name: English} gives "en". A map without
            // that key, or any other type, leaves the empty string.
            defaultLanguage = "";
            Object obj = extras.get("DefaultLanguage");
            if (obj instanceof HashMap<?, ?>) {
                HashMap<StringSerializable, StringSerializable> hashMap = (HashMap<StringSerializable, StringSerializable>) obj;
                StringSerializable defaultLanguageStr = new StringSerializable(
                        "");
                for (Map.Entry<StringSerializable, StringSerializable> entry : hashMap
                        .entrySet()) {
                    StringSerializable key = entry.getKey();
                    if (key.getString().equals("abbr")) {
                        defaultLanguageStr = entry.getValue();
                        break;
                    }
                }
                defaultLanguage = defaultLanguageStr.getString();
            } else if (obj instanceof StringSerializable) {
                defaultLanguage = ((StringSerializable) obj).getString();
            } else if (obj instanceof String) {
                defaultLanguage = (String) obj;
            }

            // Each optional key is read only when present, so the null and empty defaults set
            // above stay otherwise.
            if (extras.containsKey("TemplateHeaderNameStr")) {
                templateHeaderStr = extras.getString("TemplateHeaderNameStr");
            }
            if (extras.containsKey("InvitationInfoStr")) {
                sendInvitationInfoStr = extras.getString("InvitationInfoStr");
            }
            if (extras.containsKey("Country")) {
                useCountryS = extras.getString("Country");
            }
            if (extras.containsKey("Language")) {
                useLanguageS = extras.getString("Language");
            }
        }

        View header1 = parentView.findViewById(R.id.membertemplateheader);
        RelativeLayout header2 = (RelativeLayout) parentView
                .findViewById(R.id.memberTemplatesubMainListView2FooterRL);
        // When the UseImageForToolbar flag is set, both header bars use the toolbar drawable
        // instead of their layout background.
        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header1.setBackgroundResource(R.drawable.toolbar);
            header2.setBackgroundResource(R.drawable.toolbar);
        }
        mMarginRl = (RelativeLayout) parentView
                .findViewById(R.id.memberTemplatesubmainRL);

        // Picks the first step. A given template goes straight to its preview, member and video
        // sends first load the template list, and other send types start with the recipient form.
        if (templateId != -1) {
            showTemplatePreviewView(templateId);
        } else {
            if (sendType == Types.SendType.MEMBER
                    || sendType == Types.SendType.VIDEO) {
                // The pending flag is raised before showTemplateListView runs, so that call only
                // shows progress and marks itself as waiting, since messageTemplates is still null
                // here. handleMsg lowers the flag when the Templates reply arrives and then draws
                // the list.
                synchronized (templateListMsgPending) {
                    templateListMsgPending = true;
                }
                showTemplateListView();
                templateListMsgPending = true;
                // Requests the templates for this send type and video; the reply comes back
                // through onMsgReceive.
                TemplateListMessage.send(sendType, videoId);
            } else {
                showNameView();
            }
        }

        // setup for receiving messages from clients/activities
        IntentFilter iff = new IntentFilter("messageReceiveIntent");
        // Replies, progress updates and errors for this screen's requests arrive as local
        // broadcasts under three actions. Each receiver filters by message type, and onDestroyView
        // unregisters all three.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                onMsgReceive, iff);
        IntentFilter iff1 = new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                onMsgProgress, iff1);
        IntentFilter iff2 = new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                onMsgError, iff2);

        return parentView;
    }

    /**
     * Draws the recipient form, prefills it and wires the keyboard toolbar, back, address-book,
     * member-list and send controls, then installs the keyboard watcher.
     */
    public void showNameView() {
        RelativeLayout rl = (RelativeLayout) parentView
                .findViewById(R.id.sendInvitationNameRL);
        if (rl != null) {
            rl.removeAllViews();
        }

        currentView = Types.ShareViewType.SHARE_NAME_VIEW;

        Button b = (Button) parentView.findViewById(R.id.ButtonSend);
        b.setVisibility(View.VISIBLE);

        // Any exception while hiding the keyboard is ignored so the form still renders.
        try {
            Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        } catch (Exception e) {

        }

        LayoutInflater inflater = getActivity()
                .getLayoutInflater();
        View nameView = inflater.inflate(R.layout.viewsendname, null);
        rl.addView(nameView);

        ImageView iv = (ImageView) parentView
                .findViewById(R.id.ViewSendButtonMemberListIV);
        // Icons are decoded at reduced requested sizes (45 for the picker icons, 30 for the field
        // icons), and cleanupNameView recycles them when the form is left.
        iv.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(),
                R.drawable.icon_select_existing, 45, 45));

        iv = (ImageView) parentView.findViewById(R.id.ViewSendButtonAddressBookIV);
        iv.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(),
                R.drawable.icon_select_address_book, 45, 45));

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationNameIV);
        iv.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(),
                R.drawable.send_view_icon_name, 30, 30));

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationPhoneIV);
        iv.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(),
                R.drawable.send_view_icon_phone, 30, 30));

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationEmailIV);
        iv.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(),
                R.drawable.send_view_icon_mail, 30, 30));

        String firstName = "";
        String lastName = "";
        String telephone = "";
        String email = "";
        int memberId = -1;

        // Prefill comes from the first checked member, and the loop stops there; memberId stays -1
        // when no member is checked.
        for (int index = 0; index < members.size(); index++) {
            MemberSendItem memberSendItem = members.get(index);
            if (memberSendItem.checked == false)
                continue;

            memberId = memberSendItem.memberId;
            firstName = memberSendItem.firstName;
            lastName = memberSendItem.lastName;
            telephone = memberSendItem.telephone;
            email = memberSendItem.email;
            break;
        }

        // With no checked member, a recipient already built on this screen wins. Otherwise an
        // address-book pick, when present, replaces the details, even those of a checked member. A
        // checked member with no pick keeps the member's own values.
        if (memberId == -1 && invitationItem != null) {
            firstName = invitationItem.firstName;
            lastName = invitationItem.lastName;
            telephone = invitationItem.telephone;
            email = invitationItem.email;
        } else if (addressBookPerson != null) {
            firstName = addressBookPerson.firstName;
            lastName = addressBookPerson.lastName;
            telephone = addressBookPerson.telephone;
            email = addressBookPerson.email;
        }

        // Help tag per send type; it stays null for any other type, and both help controls carry
        // the same tag.
        Integer helpTag = null;
        if (sendType == Types.SendType.MEMBER) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_RECIPIENT_INFO);
        } else if (sendType == Types.SendType.VIDEO) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_RECIPIENT_INFO);
        } else if (sendType == Types.SendType.EVENT) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_RECIPIENT_INFO);
        }
        ImageView buttonHelp = (ImageView) parentView
                .findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button) parentView
                .findViewById(R.id.ButtonTouchHelp);
        buttonHelp.setTag(helpTag);
        buttonTouchHelp.setTag(helpTag);

        this.currentView = Types.ShareViewType.SHARE_NAME_VIEW;

        View v = parentView
                .findViewById(R.id.memberTemplatemembersubmain2RL);
        // Consumes every touch on this area so taps do not fall through to the views beneath it.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button b1 = (Button) parentView
                .findViewById(R.id.memberTemplatekeyboardToolbarLeftEntryB);
        // Keyboard toolbar: the left button closes the keyboard for the focused field, and the
        // right button moves to the next field.
        b1.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarEntryCloseCB(v);
            }
        });

        Button b2 = (Button) parentView
                .findViewById(R.id.memberTemplatekeyboardToolbarRightEntryB);
        b2.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarEntryNextCB(v);
            }
        });

        final Button backBtn = (Button) parentView
                .findViewById(R.id.memberTemplateButtonMainMenuSubMainList2);

        // The header back button leaves the whole screen through closeView, unlike onBackPressed,
        // which steps back one screen.
        backBtn.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                try {
                    Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
                } catch (Exception e) {

                }
                closeView();
                return true;
            }
        });

        TextView tv = (TextView) parentView
                .findViewById(R.id.memberTemplatenameSubMainList2TV);
        // Header title: members get the new-member label, events the events label, and other types
        // the given header text or the video label.
        if (sendType == Types.SendType.MEMBER) {
            tv.setText(getString(R.string.NEW_MEMBER_LBL_TAG));
        } else if (sendType == Types.SendType.EVENT) {
            tv.setText(getString(R.string.EVENTS_TAG));
        } else {
            if (templateHeaderStr == null) {
                tv.setText(getString(R.string.SEND_VIDEO_LBL_TAG));
            } else {
                tv.setText(templateHeaderStr);
            }
        }
        tv.setTypeface(font);

        // Order matters: Next moves focus from first name to last name, telephone and email, then
        // closes the keyboard.
        fields = new ArrayList<EditText>();
        fields.add((EditText) parentView.findViewById(R.id.firstNameTEId));
        fields.add((EditText) parentView.findViewById(R.id.lastNameTEId));
        fields.add((EditText) parentView.findViewById(R.id.telephoneTEId));
        fields.add((EditText) parentView.findViewById(R.id.emailTEId));
        for (EditText et : fields) {
            // Remembers the focused field so the toolbar knows which field to close or move on
            // from.
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        fieldInFocus = (EditText) v;
                }
            });
        }

        ((EditText) parentView.findViewById(R.id.firstNameTEId)).setText(firstName);
        ((EditText) parentView.findViewById(R.id.lastNameTEId)).setText(lastName);
        ((EditText) parentView.findViewById(R.id.emailTEId)).setText(email);

        EditText et = (EditText) parentView.findViewById(R.id.telephoneTEId);
        et.setText(telephone);

        // The address-book entry responds on its container, icon and label, so a tap anywhere on
        // the row opens the picker.
        RelativeLayout viewSendButtonAddressBookRL =
                (RelativeLayout) parentView.findViewById(R.id.ViewSendButtonAddressBookRL);
        viewSendButtonAddressBookRL.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startAddressBook();
            }
        });

        ImageView viewSendButtonAddressBookIV =
                (ImageView) parentView.findViewById(R.id.ViewSendButtonAddressBookIV);
        viewSendButtonAddressBookIV.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startAddressBook();
            }
        });

        TextView viewSendButtonAddressBookTV =
                (TextView) parentView.findViewById(R.id.ViewSendButtonAddressBookTV);
        viewSendButtonAddressBookTV.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startAddressBook();
            }
        });

        // The member-list entry likewise responds on all three of its views.
        RelativeLayout viewSendButtonMemberListRL =
                (RelativeLayout) parentView.findViewById(R.id.ViewSendButtonMemberListRL);
        viewSendButtonMemberListRL.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startMemberList();
            }
        });

        ImageView viewSendButtonMemberListIV =
                (ImageView) parentView.findViewById(R.id.ViewSendButtonMemberListIV);
        viewSendButtonMemberListIV.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startMemberList();
            }
        });

        TextView viewSendButtonMemberListTV =
                (TextView) parentView.findViewById(R.id.ViewSendButtonMemberListTV);
        viewSendButtonMemberListTV.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                startMemberList();
            }
        });

        final Button selectMsgBtn = (Button) parentView.findViewById(R.id.ButtonSend);
        // Submit: the trimmed inputs are validated, and on success they become invitationItem. The
        // reminder date is cleared, the keyboard is hidden for each field, the form's icons are
        // released, and sendCB moves on to the confirm step because currentView is still the name
        // view.
        selectMsgBtn.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                EditText et = (EditText) parentView.findViewById(R.id.firstNameTEId);
                String firstName = et.getText().toString().trim();

                EditText et5 = (EditText) parentView.findViewById(R.id.lastNameTEId);
                String lastName = et5.getText().toString().trim();

                EditText et6 = (EditText) parentView.findViewById(R.id.emailTEId);
                String eMail = et6.getText().toString().trim();

                EditText et7 = (EditText) parentView.findViewById(R.id.telephoneTEId);
                String telephone = et7.getText().toString().trim();

                if (errorsExist(firstName, lastName, eMail, telephone) == false) {
                    invitationItem = new InvitationItem();
                    invitationItem.firstName = firstName;
                    invitationItem.lastName = lastName;
                    invitationItem.email = eMail;
                    invitationItem.telephone = telephone;

                    reminderScheduleDateTime = null;

                    EditText et8 = (EditText) parentView
                            .findViewById(R.id.firstNameTEId);
                    Lib.hideSoftKeyboard(getActivity(), et8);

                    EditText et9 = (EditText) parentView
                            .findViewById(R.id.lastNameTEId);
                    Lib.hideSoftKeyboard(getActivity(), et9);

                    EditText et10 = (EditText) parentView
                            .findViewById(R.id.emailTEId);
                    Lib.hideSoftKeyboard(getActivity(), et10);

                    EditText et11 = (EditText) parentView
                            .findViewById(R.id.telephoneTEId);
                    Lib.hideSoftKeyboard(getActivity(), et11);

                    cleanupNameView();
                    sendCB();
                }

                return true;
            }
        });

        // A recipient from an earlier pass is written back over the prefill, so returning from the
        // confirm step keeps what was typed or picked.
        if (invitationItem != null) {
            EditText et1 = (EditText) parentView.findViewById(R.id.firstNameTEId);
            if (invitationItem.firstName != null) {
                et1.setText(invitationItem.firstName);
            }

            EditText et2 = (EditText) parentView.findViewById(R.id.lastNameTEId);
            if (invitationItem.lastName != null) {
                et2.setText(invitationItem.lastName);
            }

            EditText et3 = (EditText) parentView.findViewById(R.id.emailTEId);
            if (invitationItem.email != null) {
                et3.setText(invitationItem.email);
            }

            EditText et4 = (EditText) parentView.findViewById(R.id.telephoneTEId);
            if (invitationItem.telephone != null) {
                et4.setText(invitationItem.telephone);
            }

            // Selects the language spinner item whose text equals the recipient's language.
            if (invitationItem.language != null) {
                Spinner spinner = (Spinner) parentView.findViewById(R.id.languageSId);
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner
                        .getAdapter();
                int spinnerPosition = adapter
                        .getPosition(invitationItem.language);
                spinner.setSelection(spinnerPosition);
            }
        }

        // The previous listener is removed before the new one is added, so repeated visits leave
        // only one keyboard watcher on this view tree.
        final View activityRootView = parentView
                .findViewById(R.id.memberTemplateViewSubMainList2RL);
        activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Keyboard height is the root view height minus the bottom of the visible
                        // window frame. For example, a 1920 px root with a visible bottom of 1200
                        // px gives 720 px and counts as open, while a bottom of 1920 px gives 0
                        // and counts as closed.
                        Rect visibleView = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(visibleView);
                        int heightOrig = activityRootView.getRootView().getHeight();
                        int keyboardHeight = heightOrig - visibleView.bottom;

                        // Heights above 50 px and below the full root height count as open. Work
                        // is done only when the open state or the height changes, so the frequent
                        // layout passes cost little.
                        if (keyboardHeight > 50 && keyboardHeight < heightOrig) {
                            // keyboard is open

                            if (keyboardIsOpen == false
                                    || prevKeyboardHeight != keyboardHeight) {
                                // The first keyboard toolbar found is shown, and the member-list
                                // dialog buttons, when present, are hidden while typing.
                                RelativeLayout rl = (RelativeLayout) parentView
                                        .findViewById(R.id.memberkeyboardToolbarSearchDialogRL);
                                if (rl != null) {
                                    rl.setVisibility(View.VISIBLE);
                                } else {
                                    rl = (RelativeLayout) parentView
                                            .findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
                                    if (rl != null) {
                                        rl.setVisibility(View.VISIBLE);
                                    }
                                }

                                LinearLayout btnsLL = (LinearLayout) parentView
                                        .findViewById(R.id.sendViewMemberListDialogBtnsLL);
                                if (btnsLL != null) {
                                    btnsLL.setVisibility(View.INVISIBLE);
                                }

                                keyboardIsOpen = true;
                                prevKeyboardHeight = keyboardHeight;
                            }
                        } else if (keyboardIsOpen == true) {
                            // keyboard has closed

                            RelativeLayout rl = (RelativeLayout) parentView
                                    .findViewById(R.id.memberkeyboardToolbarSearchDialogRL);
                            // On close, the same toolbar is hidden again and the dialog buttons
                            // return.
                            if (rl != null) {
                                rl.setVisibility(View.INVISIBLE);
                            } else {
                                rl = (RelativeLayout) parentView
                                        .findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
                                if (rl != null) {
                                    rl.setVisibility(View.INVISIBLE);
                                }
                            }

                            LinearLayout btnsLL = (LinearLayout) parentView
                                    .findViewById(R.id.sendViewMemberListDialogBtnsLL);
                            if (btnsLL != null) {
                                btnsLL.setVisibility(View.VISIBLE);
                            }

                            // Only this branch resets the flag, so the next opening is seen as a
                            // change again.
                            keyboardIsOpen = false;
                        }
                    }
                });
    }


    /**
     * Shows the recipient read back for confirmation. Its send button releases the confirm icons
     * and calls sendCB, which moves on to the method or reminder step because currentView is the
     * confirm step by the time it is tapped.
     */
    public void showNameVerifyView() {
        RelativeLayout rl = (RelativeLayout) parentView
                .findViewById(R.id.sendInvitationNameRL);
        if (rl != null) {
            rl.removeAllViews();
        }

        currentView = Types.ShareViewType.SHARE_NAME_VIEW;

        Button b = (Button) parentView.findViewById(R.id.ButtonSend);
        b.setVisibility(View.VISIBLE);

        try {
            Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        } catch (Exception e) {

        }

        final Button selectMsgBtn = (Button) parentView.findViewById(R.id.ButtonSend);
        // The listener replaces the one the name form put on the same button, so the button now
        // continues past confirmation.
        selectMsgBtn.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                cleanupNameVerifyView();
                sendCB();
                return true;
            }
        });

        // Overrides the value set above; the send listener reads currentView only when it is
        // tapped.
        currentView = Types.ShareViewType.SHARE_NAME_VERIFY_VIEW;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View nameView = inflater.inflate(R.layout.viewsendnameverify, null);
        rl.addView(nameView);

        ImageView iv = (ImageView) parentView
                .findViewById(R.id.memberViewSendVerifyNameIV);
        // These icons are recycled by cleanupNameVerifyView.
        iv.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(),
                R.drawable.send_view_icon_verify_user, 65, 65));

        iv = (ImageView) parentView
                .findViewById(R.id.sendInvitationPhoneVerifyIV);
        iv.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(),
                R.drawable.send_view_icon_verify_phone, 30, 30));

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationEmailVerifyIV);
        iv.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(),
                R.drawable.send_view_icon_verify_email, 30, 30));

        if (invitationItem != null) {
            TextView tv = (TextView) parentView
                    .findViewById(R.id.memberViewSendVerifyNameTV);
            // Uses the typeface held by MemberListView, not this class's own font.
            tv.setTypeface(MemberListView.font, Typeface.BOLD);
            tv.setText(invitationItem.firstName + " " + invitationItem.lastName);

            TextView tv1 = (TextView) parentView
                    .findViewById(R.id.telephoneVerifyTV);
            // Phone and email keep the layout's text when the recipient lacks them.
            if (invitationItem.telephone != null) {
                tv1.setText(invitationItem.telephone);
            }

            TextView tv2 = (TextView) parentView.findViewById(R.id.emailVerifyTV);
            if (invitationItem.email != null) {
                tv2.setText(invitationItem.email);
            }

            // A checked member means the recipient is an existing member, so the read-only notice
            // is shown.
            int memberId = -1;
            for (int index = 0; index < members.size(); index++) {
                MemberSendItem memberSendItem = members.get(index);
                if (memberSendItem.checked == false)
                    continue;

                memberId = memberSendItem.memberId;
                break;
            }

            if (memberId != -1) {
                RelativeLayout rl1 = (RelativeLayout) parentView.findViewById(R.id.sendInvitationProspectReadOnlyRL);
                rl1.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Opens the system contact picker; the chosen contact returns in onActivityResult under
     * PICK_CONTACT.
     */
    public void startAddressBook() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }


    /**
     * Member sends show the list already held. Event and video sends first fetch invitees or
     * recipients, and handleMsg shows the list once they arrive.
     */
    public void startMemberList() {
        if (sendType == Types.SendType.MEMBER) {
            showMemberList();
        } else if (sendType == Types.SendType.EVENT) {
            Lib.ShowProgress(getActivity());
            EventInviteesMessage.send(eventId);
        } else {
            Lib.ShowProgress(Globals.currentActivity);
            VideoRecipientsMessage.send(videoId);
        }
    }


    /**
     * Reads fields, so it can run only after showNameView has built the form.
     */
    public void memberInfoReadOnly() {
        for (EditText et : fields) {
            et.setBackgroundColor(Color.WHITE);
            et.setEnabled(false);
        }
    }

    /**
     * Collects the "name" value of each language map in list order. For example, [{name: English,
     * abbr: en}, {name: French, abbr: fr}] gives [English, French], and a map without a name adds
     * nothing.
     */
    public List<String> getLanguages() {
        List<String> languageNames = new ArrayList<String>();
        StringSerializable valueSerializable;

        for (HashMap<StringSerializable, StringSerializable> hm : languages) {
            for (StringSerializable key : hm.keySet()) {

                if (key.str.equals("name")) {
                    valueSerializable = hm.get(key);
                    languageNames.add(valueSerializable.str);
                }
            }
        }

        return languageNames;
    }


    /**
     * Wraps the default language abbreviation, which may be empty, in a new StringSerializable.
     */
    public StringSerializable getLanguageDefault() {
        return new StringSerializable(defaultLanguage);
    }


    /**
     * Finds the map whose "name" equals the selection and returns its "abbr", so "French" gives
     * "fr" with the maps above. Without a match the result is empty; with several matches the last
     * one wins, since none of the loops stops early.
     */
    public String getAbbrForLanguage(String selectedLanguage) {
        String language = "";

        StringSerializable valueSerializable;
        for (HashMap<StringSerializable, StringSerializable> hm : languages) {
            for (StringSerializable key : hm.keySet()) {

                if (key.str.equals("name")) {
                    valueSerializable = hm.get(key);
                    if (valueSerializable.str.equals(selectedLanguage)) {
                        for (StringSerializable key1 : hm.keySet()) {
                            if (key1.str.equals("abbr")) {
                                valueSerializable = hm.get(key1);
                                language = valueSerializable.str;
                            }
                        }
                    }
                }
            }
        }

        return language;
    }


    /**
     * Undoes the registrations made in onCreateView and detaches the keyboard listener, so no
     * reply or layout callback reaches this screen after its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                onMsgReceive);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                onMsgProgress);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                onMsgError);
        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Steps back one screen according to currentView, or leaves through backBtnCB when a
     * WebPageView is on top.
     */
    @Override
    public void onBackPressed() {
        if (sendType == Types.SendType.MEMBER) {
            Fragment fragment = FragmentUtil.getTop();
            if (fragment instanceof WebPageView) {
                backBtnCB();
            } else {
                // Member sends step back from reminder to method choice, then to confirmation. The
                // chosen method key is kept, so a later sendCB from confirmation goes straight to
                // the reminder or send.
                if (currentView == Types.ShareViewType.SHARE_REMINDER_VIEW) {
                    showSendByView();
                } else if (currentView == Types.ShareViewType.SHARE_SEND_BY_VIEW) {
                    cleanupSendByView();
                    showNameVerifyView();
                } else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW) {
                    RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35.0F), 0, 0);
                    mMarginRl.setLayoutParams(paramsRl);
                    RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
                    if (rl != null) {
                        rl.removeAllViews();
                        ((RelativeLayout) rl.getParent()).removeView(rl);
                    }
                    showTemplateListView();
                } else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_EDIT) {
                    // Leaving the edit step reopens the preview, which sends a new preview
                    // request.
                    showTemplatePreviewView(templateId);
                } else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_LIST_VIEW) {
                    backBtnCB();
                } else if (currentView == Types.ShareViewType.SHARE_NAME_VERIFY_VIEW) {
                    cleanupNameVerifyView();
                    showNameView();
                } else {
                    cleanupNameView();
                    showTemplatePreviewView(templateId);
                }
            }
        } else if (sendType == Types.SendType.VIDEO || sendType == Types.SendType.EVENT) {
            Fragment fragment = FragmentUtil.getTop();
            if (fragment instanceof WebPageView) {
                backBtnCB();
            } else {
                if (currentView == Types.ShareViewType.SHARE_REMINDER_VIEW) {
                    sendByMethodTypeKey = null;
                    showSendByView();
                } else if (currentView == Types.ShareViewType.SHARE_SEND_BY_VIEW) {
                    sendByMethodTypeKey = null;
                    cleanupSendByView();
                    showNameVerifyView();
                } else if (currentView == Types.ShareViewType.SHARE_NAME_VERIFY_VIEW) {
                    cleanupNameVerifyView();
                    showNameView();
                } else {
                    cleanupNameView();
                    backBtnCB();
                }
            }
        }
    }


    /**
     * Handles the contact picker result; any other request code, or a cancelled pick, changes
     * nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                // Phone and email are cleared first, so values from an earlier pick or member do
                // not remain for a contact that lacks them.
                if (resultCode == Activity.RESULT_OK) {
                    ((EditText) parentView.findViewById(R.id.telephoneTEId)).setText("");
                    ((EditText) parentView.findViewById(R.id.emailTEId)).setText("");

                    Person person = Lib.getPersonFromIntent(data, getActivity());
                    // A fresh holder for this pick. The chooser dialogs open before the names are
                    // stored, but their tap handlers run later, by which time firstName and
                    // lastName below are set and can be copied into invitationItem.
                    addressBookPerson = new InvitationItem();
                    // The telephone choice comes first and leads on to the email choice. With
                    // neither, only the names are filled and the form stays open for manual entry.
                    if (person.telephones.size() > 0) {
                        showTelephonesDialog(person);
                    } else if (person.emails.size() > 0) {
                        showEmailsDialog(person);
                    }

                    EditText et = (EditText) parentView
                            .findViewById(R.id.firstNameTEId);
                    String s = person.getFirstName();
                    // A missing name becomes an empty string in both the field and the holder.
                    if (s != null) {
                        et.setText(s);
                        addressBookPerson.firstName = s;
                    } else {
                        et.setText("");
                        addressBookPerson.firstName = "";
                    }

                    et = (EditText) parentView.findViewById(R.id.lastNameTEId);
                    s = person.getLastName();
                    if (s != null) {
                        et.setText(s);
                        addressBookPerson.lastName = s;
                    } else {
                        et.setText("");
                        addressBookPerson.lastName = "";
                    }
                }
                break;
        }
    }

    /**
     * Dialog rows kept in a field so the tap handler can read the chosen row's text by position.
     */
    List<String> telephoneStrings;

    /**
     * Lists each phone as "description number". The text after the last space of the chosen row is
     * taken as the number, so "Work 5550100" gives "5550100".
     */
    void showTelephonesDialog(final Person person) {
        telephoneStrings = new ArrayList<String>();
        for (Telephone telephone : person.telephones) {
            telephoneStrings.add(telephone.description + " "
                    + telephone.number);
        }

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The list's tag holds its Dialog, which is dismissed before the choice is
                // applied.
                Dialog dialog = (Dialog) parent.getTag();
                dialog.dismiss();

                EditText et = (EditText) parentView
                        .findViewById(R.id.telephoneTEId);
                String phoneWithDesc = telephoneStrings.get(position);
                String phoneWithOutDesc = phoneWithDesc
                        .substring(phoneWithDesc.lastIndexOf(" ") + 1);
                et.setText(phoneWithOutDesc);
                addressBookPerson.telephone = phoneWithOutDesc;

                // If the contact also has emails, the email chooser follows. Otherwise the pick is
                // complete: the form is released and the confirm step shows the address-book
                // recipient.
                if (person.emails.size() > 0) {
                    showEmailsDialog(person);
                } else {
                    cleanupNameView();
                    invitationItem = new InvitationItem();
                    invitationItem.firstName = addressBookPerson.firstName;
                    invitationItem.lastName = addressBookPerson.lastName;
                    invitationItem.email = addressBookPerson.email;
                    invitationItem.telephone = addressBookPerson.telephone;
                    showNameVerifyView();
                }
            }
        };

        Lib.ShowListDialog(getActivity(), getString(R.string.ADDRESS_BOOK_CHOOSE_TELEPHONE_TAG), telephoneStrings, onItemClickListener);
    }

    List<String> emailStrings;

    /**
     * Same pattern for emails, with rows of the form "type address". Choosing one always completes
     * the pick and opens the confirm step with whatever phone was chosen before.
     */
    void showEmailsDialog(final Person person) {
        emailStrings = new ArrayList<String>();
        for (Email email : person.emails) {
            emailStrings.add(email.type + " " + email.address);
        }

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Dialog dialog = (Dialog) parent.getTag();
                dialog.dismiss();

                EditText et = (EditText) parentView.findViewById(R.id.emailTEId);
                String emailWithDesc = emailStrings.get(position);
                String emailWithOutDesc = emailWithDesc
                        .substring(emailWithDesc.lastIndexOf(" ") + 1);
                et.setText(emailWithOutDesc);
                addressBookPerson.email = emailWithOutDesc;

                cleanupNameView();
                invitationItem = new InvitationItem();
                invitationItem.firstName = addressBookPerson.firstName;
                invitationItem.lastName = addressBookPerson.lastName;
                invitationItem.email = addressBookPerson.email;
                invitationItem.telephone = addressBookPerson.telephone;
                showNameVerifyView();
            }
        };

        Lib.ShowListDialog(getActivity(), getString(R.string.ADDRESS_BOOK_CHOOSE_EMAIL_TAG), emailStrings, onItemClickListener);
    }

    /**
     * Checks the trimmed form values, gathers every problem into one message shown in a single
     * alert, and returns true when any check failed. For example, an empty first name and a
     * 20-character last name give two messages and true.
     */
    Boolean errorsExist(String firstName, String lastName, String eMail,
                        String telephone) {
        Boolean retValue = false;

        String errorStr = "";

        // Both names are required and may be at most 16 characters.
        if (firstName == null || firstName.length() == 0) {
            errorStr += getString(R.string.FIRST_NAME_LBL_TAG)
                    + " "
                    + getString(R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG)
                    + " ";
            retValue = true;
        }

        if (firstName.length() > 16) {
            errorStr += getString(R.string.FIRST_NAME_LBL_TAG)
                    + " "
                    + getString(R.string.SEND_INVIATION_FIRST_NAME_TOO_LONG_TAG)
                    + " ";
            retValue = true;
        }

        if (lastName == null || lastName.length() == 0) {
            errorStr += getString(R.string.LAST_NAME_LBL_TAG) + " "
                    + getString(R.string.NEW_EVENT_TITLE_REQUIRED_TAG) + " ";
            retValue = true;
        }

        if (lastName.length() > 16) {
            errorStr += getString(R.string.LAST_NAME_LBL_TAG)
                    + " "
                    + getString(R.string.SEND_INVIATION_LAST_NAME_TOO_LONG_TAG)
                    + " ";
            retValue = true;
        }

        // Email or phone is required only when no chat app is installed, since a chat app can
        // share without either. An email that is given must be at most 128 characters and pass
        // Lib.IsEmailValid.
        if (!hasChatApps(this.getContext()) && (eMail == null || eMail.length() == 0) && (telephone == null || telephone.length() == 0)) {
            errorStr += getString(R.string.SEND_INVIATION_EMAIL_OR_PHONE_REQUIRED_TAG)
                    + " ";
            retValue = true;
        } else {

            if (eMail.length() > 0) {
                if (eMail.length() > 128) {
                    errorStr += getString(R.string.EMAIL_LBL_TAG)
                            + " "
                            + getString(R.string.SEND_INVIATION_EMAIL_TOO_LONG_TAG)
                            + " ";
                    retValue = true;
                }
                if (Lib.IsEmailValid(eMail) == false) {
                    errorStr += eMail
                            + " "
                            + getString(R.string.SEND_INVIATION_EMAIL_INVALID_TAG)
                            + " ";
                    retValue = true;
                }
            }

            if (telephone.length() > 0) {
            }

        }

        // The alert shows all collected messages at once, so the user sees every problem in one
        // pass.
        if (retValue) {

            Lib.ShowSimpleAlertDialog(this.getActivity(),
                    this.getString(R.string.INVITE_MSG_ERROR_MSG_TAG),
                    errorStr, this.getString(R.string.OK_LBL_TAG));
        }

        return retValue;
    }

    /**
     * Recycles the bitmaps decoded for the recipient form and clears them from their views, so the
     * views do not draw a recycled bitmap. Absent or empty views are skipped. showNameView decodes
     * fresh icons on each visit, so this belongs only on the way out of the form.
     */
    public void cleanupNameView() {
        ImageView iv = (ImageView) parentView
                .findViewById(R.id.ViewSendButtonMemberListIV);
        if (iv != null && iv.getDrawable() != null) {
            if (((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                iv.setImageDrawable(null);
            }
        }

        iv = (ImageView) parentView.findViewById(R.id.ViewSendButtonAddressBookIV);
        if (iv != null && iv.getDrawable() != null) {
            if (((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                iv.setImageDrawable(null);
            }
        }

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationNameIV);
        if (iv != null && iv.getDrawable() != null) {
            if (((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                iv.setImageDrawable(null);
            }
        }

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationPhoneIV);
        if (iv != null && iv.getDrawable() != null) {
            if (((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                iv.setImageDrawable(null);
            }
        }

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationEmailIV);
        if (iv != null && iv.getDrawable() != null) {
            if (((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                iv.setImageDrawable(null);
            }
        }

        // Asks the runtime to collect now so the released bitmap memory can be reused sooner.
        System.gc();
    }

    /**
     * Same release for the three confirm step icons; it is called before leaving that step.
     */
    public void cleanupNameVerifyView() {
        ImageView iv = (ImageView) parentView.findViewById(R.id.memberViewSendVerifyNameIV);
        if (iv != null && iv.getDrawable() != null) {
            if (((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                iv.setImageDrawable(null);
            }
        }

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationPhoneVerifyIV);
        if (iv != null && iv.getDrawable() != null) {
            if (((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                iv.setImageDrawable(null);
            }
        }

        iv = (ImageView) parentView.findViewById(R.id.sendInvitationEmailVerifyIV);
        if (iv != null && iv.getDrawable() != null) {
            if (((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
                iv.setImageDrawable(null);
            }
        }

        System.gc();
    }

    /**
     * Recycles the method button images built by showSendByView. It expects sendToMethodTypes to
     * be built already and skips methods that had no row.
     */
    public void cleanupSendByView() {
        SortedSet<SendByMethodType> values = new TreeSet<SendByMethodType>(sendToMethodTypes.values());
        for (SendByMethodType sendByMethodType : values) {
            if (sendByMethodType.exists == false)
                continue;

            if (sendByMethodType.btnIV != null && sendByMethodType.btnIV.getDrawable() != null) {
                if (((BitmapDrawable) sendByMethodType.btnIV.getDrawable()).getBitmap() != null) {
                    ((BitmapDrawable) sendByMethodType.btnIV.getDrawable()).getBitmap().recycle();
                    sendByMethodType.btnIV.setImageDrawable(null);
                }
            }
        }

        System.gc();
    }

    /**
     * Closes the keyboard for the last focused field; it does nothing if no field has gained focus
     * yet.
     */
    public void keyboardToolbarEntryCloseCB(View view) {
        if (fieldInFocus != null) {
            Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
        }
    }

    /**
     * Moves focus to the next field in fields order. For example, telephone (index 2) moves to
     * email (index 3), email closes the keyboard, and a focused view that is not in the list
     * changes nothing.
     */
    public void keyboardToolbarEntryNextCB(View view) {
        int index = 0;
        for (EditText et : fields) {
            if (et == fieldInFocus) {
                if (index + 1 < fields.size()) {
                    EditText newEt = fields.get(index + 1);
                    newEt.requestFocus();
                } else {
                    keyboardToolbarEntryCloseCB(null);
                }
                break;
            }
            index++;
        }
    }

    /**
     * Sends the invite, share or event request for the chosen method; the reply returns through
     * handleMsg.
     */
    void sendInviteMsg() {
        // The filtered list is used when a member search has been made, otherwise all members.
        ArrayList<MemberSendItem> membersPtr = (filteredMembers == null) ? members : filteredMembers;
        int methodApp = 0;
        SendByMethodType sendByMethodType = sendToMethodTypes.get(sendByMethodTypeKey);
        int method = sendByMethodType.serverTag;
        // The method's serverTag is split in two. Above 20 gives method 0 and app tag minus 20,
        // above 10 gives method 1 and app tag minus 10, and anything else is the method with app
        // 0. For example, 31 gives method 0 and app 11, 13 gives method 1 and app 3, and 2 gives
        // method 2 and app 0.
        if (method > 20) {
            methodApp = method - 20;
            method = 0;
        } else if (method > 10) {
            methodApp = method - 10;
            method = 1;
        }

        // onMsgReceive removes this progress indicator when the reply arrives.
        Lib.ShowProgress(getActivity());

        // Member and video sends name one recipient: invitationItem plus the first checked
        // member's id, or -1 when no member is checked.
        if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
            int memberId = -1;
            for (int index = 0; index < members.size(); index++) {
                MemberSendItem memberSendItem = members.get(index);
                if (memberSendItem.checked == false)
                    continue;

                memberId = memberSendItem.memberId;
                break;
            }

            // The edited message goes along only when mIsSaveForFuture is set; otherwise null is
            // passed and the template's own text applies.
            if (mIsSaveForFuture) {
                InviteMessage.send(invitationItem, memberId,
                        reminderScheduleDateTime, method, methodApp, templateId, mCustomMsg);
            } else {
                InviteMessage.send(invitationItem, memberId,
                        reminderScheduleDateTime, method, methodApp, templateId, null);
            }
            mIsSaveForFuture = false;

        } else if (sendType == Types.SendType.EVENT) {

            // For events, any checked member clears invitationItem so only the member list is
            // invited. With none checked, the typed recipient goes along with the list, which may
            // be filtered.
            for (int index = 0; index < members.size(); index++) {
                MemberSendItem memberSendItem = members.get(index);
                if (memberSendItem.checked == false)
                    continue;

                invitationItem = null;
                break;
            }

            EventInviteMessage.send(eventId, invitationItem, membersPtr,
                    reminderScheduleDateTime, method, methodApp);
        } else if (sendType == Types.SendType.VIDEO) {

        }

        try {
            Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        } catch (Exception e) {

        }
    }

    /**
     * Shows the template picker with country and language spinners, or jumps straight to the
     * preview when there is exactly one template.
     */
    void showTemplateListView() {
        Button selectMsgBtn = (Button) parentView.findViewById(R.id.ButtonSend);
        selectMsgBtn.setVisibility(View.INVISIBLE);

        // While the templates request is still out, only progress is shown and the waiting flag
        // tells handleMsg to call this method again.
        synchronized (templateListMsgPending) {
            if (templateListMsgPending == true) {
                Lib.ShowProgress(getActivity());
                templateListMsgWaiting = true;
                return;
            }
        }

        templateListMsgWaiting = false;

        // A single template skips the list: its TemplateId becomes the templateId field and its
        // preview opens. A malformed entry is ignored and the method returns.
        if (messageTemplates.length() == 1) {
            try {
                Lib.ShowProgress(getActivity());
                JSONObject messageTemplate = messageTemplates.getJSONObject(0);
                templateId = messageTemplate.getInt("TemplateId");
                showTemplatePreviewView(templateId);
            } catch (JSONException e) {
            }
            return;
        }

        this.currentView = Types.ShareViewType.SHARE_TEMPLATE_LIST_VIEW;

        RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
        if (rl != null) {
            rl.removeAllViews();
        }

        Integer helpTag = null;
        if (sendType == Types.SendType.MEMBER) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_PREVIEW_LIST);
        } else if (sendType == Types.SendType.VIDEO) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_PREVIEW_LIST);
        } else if (sendType == Types.SendType.EVENT) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_PREVIEW_LIST);
        }
        ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);
        buttonHelp.setTag(helpTag);
        buttonTouchHelp.setTag(helpTag);

        Button b = (Button) parentView.findViewById(R.id.memberTemplateButtonMainMenuSubMainList2);
        b.setText(getActivity().getString(R.string.BACK_LBL_TAG));

        selectMsgBtn = (Button) parentView.findViewById(R.id.ButtonSend);
        selectMsgBtn.setVisibility(View.INVISIBLE);

        try {
            Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        } catch (Exception e) {
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View templateListView = inflater.inflate(R.layout.viewsendtemplatelist, null);

        // The country list comes from the messageTemplatesObj keys translated through
        // messageTemplatesCountries, and the language list is for the default country; both
        // spinners start on the server defaults.
        ArrayList<String> countries = getCountryNameList();
        initSpinner(templateListView, R.id.sendInvitationTemplateListCountrySpinner, countries, messageTemplatesDefaultCountry, messageTemplatesCountries);
        ArrayList<String> languages = getLanguageNameList(messageTemplatesDefaultCountry);
        initSpinner(templateListView, R.id.sendInvitationTemplateListLanguageSpinner, languages, messageTemplateDefaultLanguage, messageTemplatesLanguages);
        showOrHideSpinner(templateListView);

        // Shared by both spinners. It maps the selected country and language names back to keys,
        // falling back to the defaults when a map is missing, filters messageTemplates and
        // rebuilds the list adapter.
        AdapterView.OnItemSelectedListener countryLanguageSelectedListener =
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        String countryAbbr;
                        String languageAbbr;

                        Spinner countrySpinner = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner);
                        Spinner languageSpinner = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner);

                        if (messageTemplatesCountries != null) {
                            String countryName = countrySpinner.getSelectedItem().toString();
                            countryAbbr = messageTemplateValueToKey(messageTemplatesCountries, countryName);
                        } else {
                            countryAbbr = messageTemplatesDefaultCountry;
                        }

                        // On a country change the language spinner is refilled for that country.
                        // It keeps the current language if offered, else the default language,
                        // else the first name in the sorted list. For example, switching to a
                        // country offering only German and Italian, with French selected and
                        // English as default, selects German.
                        if (parentView == countrySpinner && messageTemplatesLanguages != null) {
                            ArrayList<String> languages = getLanguageNameList(countryAbbr);
                            String defaultLanguageName;
                            String newLanguage;
                            String newLanguageAbbr;

                            String currentLanguage = languageSpinner.getSelectedItem().toString();
                            if (languages.contains(currentLanguage)) {
                                newLanguage = currentLanguage;
                            } else {
                                defaultLanguageName = messageTemplateKeyToValue(messageTemplatesLanguages, messageTemplateDefaultLanguage);
                                if (languages.contains(defaultLanguageName)) {
                                    newLanguage = defaultLanguageName;
                                } else {
                                    if (languages.size() > 0) {
                                        newLanguage = languages.get(0);
                                    } else {
                                        newLanguage = "";
                                    }
                                }
                            }

                            // initSpinner takes a key, so the chosen name is mapped back through
                            // messageTemplatesLanguages first.
                            newLanguageAbbr = messageTemplateValueToKey(messageTemplatesLanguages, newLanguage);

                            initSpinner(templateListView, R.id.sendInvitationTemplateListLanguageSpinner, languages, newLanguageAbbr, messageTemplatesLanguages);
                        }

                        // Read after any refill above, so it sees the new language selection.
                        if (messageTemplatesLanguages != null) {
                            String languageName = languageSpinner.getSelectedItem().toString();
                            languageAbbr = messageTemplateValueToKey(messageTemplatesLanguages, languageName);
                        } else {
                            languageAbbr = messageTemplateDefaultLanguage;
                        }
                        messageTemplates = getMessageTemplatesForCountryLanguage(countryAbbr, languageAbbr);

                        initMemberTemplateListAdapter();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                };

        Spinner s = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner);
        s.setOnItemSelectedListener(countryLanguageSelectedListener);
        s = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner);
        s.setOnItemSelectedListener(countryLanguageSelectedListener);

        ScrollView sv = (ScrollView) parentView.findViewById(R.id.memberSendSV);
        // List height is the window height minus twice the status bar, 75 dp, the info text height
        // and 30 dp. For example, a 1920 px window, a 72 px status bar, 3x density (225 px and 90
        // px) and 48 px of text give 1920 − 144 − 225 − 48 − 90 = 1413 px.
        int textHeight = Lib.getTextHeight(getActivity().getString(R.string.ADD_PROSPECT_SELECT_TEMPLATE_MSG_TAG), sv.getWidth(), 16.0F, font);
        int winHeight = Lib.getHeight(Globals.currentActivity.getWindowManager().getDefaultDisplay());
        int statusBarHeight = Lib.getStatusBarHeight(Globals.currentActivity) * 2;
        int secondStatusBarHeight = Lib.convertDpToPixel(getActivity(), 75);
        int height = winHeight - statusBarHeight - secondStatusBarHeight - textHeight - Lib.convertDpToPixel(getActivity(), 30);

        RelativeLayout rl1 = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
        RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        rl1.addView(templateListView, paramsRL);

        TextView tv = (TextView) templateListView.findViewById(R.id.sendInvitationTemplateListInfoTV);
        tv.setTypeface(MemberListView.font, Typeface.BOLD);

        // Empties the toolbar container that the recipient form uses.
        RelativeLayout toolbarRl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatemembersubmain2RL);
        if (toolbarRl != null) {
            toolbarRl.removeAllViews();
        }

        initMemberTemplateListAdapter();
    }

    /**
     * Rebuilds the template list adapter from messageTemplates. A header entry holding only
     * "Category" is inserted before the first template of each category not yet seen. For example,
     * templates A(X), B(X), C(Y), D(X) give header X, A, B, header Y, C, D. Templates without a
     * Category get no header, and malformed entries are skipped.
     */
    void initMemberTemplateListAdapter() {
        memberTemplateListAdapter = new SendViewTemplateListAdapter(getActivity(), this);

        int length = 0;
        if (messageTemplates != null) {
            length = messageTemplates.length();
        }

        List<String> categories = new ArrayList<String>();
        for (int i = 0; i < length; i++) {
            JSONObject object;
            String category = null;
            try {
                object = messageTemplates.getJSONObject(i);
                try {
                    category = object.getString("Category");
                } catch (JSONException e) {
                }

                if (category != null && !Lib.arrayContains(categories, category)) {
                    JSONObject categoryObj = new JSONObject();
                    categoryObj.put("Category", category);
                    memberTemplateListAdapter.add(categoryObj);

                    categories.add(category);
                }

                memberTemplateListAdapter.add(object);
            } catch (JSONException e) {
            }
        }

        ListView lv = (ListView) parentView.findViewById(R.id.templateList);
        lv.setAdapter(memberTemplateListAdapter);
        memberTemplateListAdapter.notifyDataSetChanged();
    }

    /**
     * Fills a spinner with list and selects the item whose text equals the name that defaultValues
     * gives for value. For example, value "fr", map {fr: French} and list [English, French] select
     * index 1. With no match, or a null map, the first item is selected; with duplicate names the
     * last match wins. Passing false applies the selection without animation.
     */
    void initSpinner(View parent, int id, ArrayList<String> list, String value, JSONObject defaultValues) {
        String name = messageTemplateKeyToValue(defaultValues, value);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter1.addAll(list);

        int position = 0;
        for (int i = 0; i < adapter1.getCount(); i++) {
            String str = adapter1.getItem(i);
            if (str.equals(name)) {
                {
                    position = i;
                }
            }
        }

        Spinner spinner = (Spinner) parent.findViewById(id);
        spinner.setAdapter(adapter1);
        spinner.setSelection(position, false);
    }

    /**
     * Hides spinners that have no data. With both maps null the whole row is hidden; with one
     * null, that spinner is hidden and its weight set to 0 so the other fills the row. Fixed
     * Country and Language arguments then select matching items, or the first item when none
     * matches, and hide what they fixed: both fixed hides the row and zeroes its height, one fixed
     * hides just that spinner.
     */
    void showOrHideSpinner(View templateListView) {
        Spinner s = null;
        if (messageTemplatesCountries == null && messageTemplatesLanguages == null) {
            LinearLayout ll = (LinearLayout) templateListView.findViewById(R.id.sendInvitationTemplateListCountryLanguageLL);
            ll.setVisibility(View.GONE);
        } else if (messageTemplatesLanguages == null) {
            s = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner);
            s.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) s.getLayoutParams();
            params.weight = 0.0f;
            s.setLayoutParams(params);
        } else if (messageTemplatesCountries == null) {
            s = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner);
            s.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) s.getLayoutParams();
            params.weight = 0.0f;
            s.setLayoutParams(params);
        }

        if (useCountryS != null && useLanguageS != null) {
            s = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner);
            int position = 0;
            for (int i = 0; i < s.getAdapter().getCount(); i++) {
                String str = (String) s.getAdapter().getItem(i);
                if (str.equals(useCountryS)) {
                    {
                        position = i;
                    }
                }
            }
            s.setSelection(position);

            s = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner);
            position = 0;
            for (int i = 0; i < s.getAdapter().getCount(); i++) {
                String str = (String) s.getAdapter().getItem(i);
                if (str.equals(useLanguageS)) {
                    {
                        position = i;
                    }
                }
            }
            s.setSelection(position);

            LinearLayout ll = (LinearLayout) templateListView.findViewById(R.id.sendInvitationTemplateListCountryLanguageLL);
            ll.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            params.height = 0;
            ll.setLayoutParams(params);
        } else if (useCountryS != null) {
            s = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner);
            int position = 0;
            for (int i = 0; i < s.getAdapter().getCount(); i++) {
                String str = (String) s.getAdapter().getItem(i);
                if (str.equals(useCountryS)) {
                    {
                        position = i;
                    }
                }
            }
            s.setSelection(position);

            s.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) s.getLayoutParams();
            params.weight = 0.0f;
            s.setLayoutParams(params);
        } else if (useLanguageS != null) {
            s = (Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner);
            int position = 0;
            for (int i = 0; i < s.getAdapter().getCount(); i++) {
                String str = (String) s.getAdapter().getItem(i);
                if (str.equals(useLanguageS)) {
                    {
                        position = i;
                    }
                }
            }
            s.setSelection(position);

            s.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) s.getLayoutParams();
            params.weight = 0.0f;
            s.setLayoutParams(params);
        }
    }

    /**
     * Builds all seven method descriptors and marks which may be offered. Email server is always
     * offered, the other-email option for every send type except events, text only when the device
     * can send SMS, and each chat app only when it is installed. New objects are made on every
     * call, so showSendByView builds fresh button views for them.
     */
    void initSendByMethodTypes() {
        SendByMethodType smsSendToMethodType = new SendByMethodType();
        smsSendToMethodType.init(Constants.sendToMethodTypeTextTag, null, R.drawable.chat_select_text,
                R.drawable.chat_select_check, 1, 0);
        SendByMethodType emailServerSendToMethodType = new SendByMethodType();
        emailServerSendToMethodType.init(Constants.sendToMethodTypeEmailServerTag, null, R.drawable.chat_select_email_server,
                R.drawable.chat_select_check, 2, 1);
        SendByMethodType otherEmailSendToMethodType = new SendByMethodType();
        otherEmailSendToMethodType.init(Constants.sendToMethodEmailOtherTag, null, R.drawable.chat_select_hotmail_outlook,
                R.drawable.chat_select_check, 31, 5);

        SendByMethodType whatsAppSendToMethodType = new SendByMethodType();
        whatsAppSendToMethodType.init(Constants.sendToMethodTypeWhatsAppTag, null, R.drawable.chat_select_whatsapp,
                R.drawable.chat_select_check, 13, 8);
        SendByMethodType faceBookSendToMethodType = new SendByMethodType();
        faceBookSendToMethodType.init(Constants.sendToMethodTypeFacebookMessengerTag, null, R.drawable.chat_select_facebook_messenger,
                R.drawable.chat_select_check, 14, 9);
        SendByMethodType lineChatSendToMethodType = new SendByMethodType();
        lineChatSendToMethodType.init(Constants.sendToMethodTypeLineChatTag, null, R.drawable.chat_select_line, R.drawable.chat_select_check, 15, 10);
        SendByMethodType weChatSendToMethodType = new SendByMethodType();
        weChatSendToMethodType.init(Constants.sendToMethodTypeWeChatTag, null, R.drawable.chat_select_wechat,
                R.drawable.chat_select_check, 16, 11);

        sendToMethodTypes = new HashMap<String, SendByMethodType>();
        sendToMethodTypes.put("sendToMethodTypeText", smsSendToMethodType);
        sendToMethodTypes.put("sendToMethodTypeEmailServer", emailServerSendToMethodType);
        sendToMethodTypes.put("sendToMethodEmailOther", otherEmailSendToMethodType);
        sendToMethodTypes.put("sendToMethodTypeWhatsApp", whatsAppSendToMethodType);
        sendToMethodTypes.put("sendToMethodTypeFacebookMessenger", faceBookSendToMethodType);
        sendToMethodTypes.put("sendToMethodTypeLineChat", lineChatSendToMethodType);
        sendToMethodTypes.put("sendToMethodTypeWeChat", weChatSendToMethodType);

        emailServerSendToMethodType.exists = true;

        if (sendType != Types.SendType.EVENT) {
            otherEmailSendToMethodType.exists = true;
        }

        if (SmsUtil.smsCapable(getContext()))
            smsSendToMethodType.exists = true;
        if (WhatsAppUtil.exists(getContext()))
            whatsAppSendToMethodType.exists = true;
        if (FacebookMessengerUtil.exists(getContext()))
            faceBookSendToMethodType.exists = true;
        if (LineChatUtil.exists(getContext()))
            lineChatSendToMethodType.exists = true;
        if (WeChatUtil.exists(getContext()))
            weChatSendToMethodType.exists = true;
    }

    /**
     * Draws one row per available method, handles selection, and hands the send button over to the
     * reminder step or the final send.
     */
    void showSendByView() {
        CustomScrollView scrolLView = (CustomScrollView) parentView.findViewById(R.id.memberSendSV);
        scrolLView.setUseOnInterceptTouchEvent(false);

        currentView = Types.ShareViewType.SHARE_SEND_BY_VIEW;

        // The send button stays hidden until a method is selected, either by a tap or by the
        // stored default.
        final Button selectMsgBtn = (Button) parentView.findViewById(R.id.ButtonSend);
        if (selectMsgBtn != null) {
            selectMsgBtn.setVisibility(View.INVISIBLE);
        }
        selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

        RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
        if (rl != null) {
            rl.removeAllViews();
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View sendByView = inflater.inflate(R.layout.viewsendby, null);

        RelativeLayout rl1 = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
        RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl1.addView(sendByView, paramsRL);

        TextView tv = (TextView) sendByView.findViewById(R.id.tv_sendby_title1);
        tv.setTypeface(font, Typeface.BOLD);
        tv.setTextSize(18);

        initSendByMethodTypes();
        LinearLayout ll = (LinearLayout) sendByView.findViewById(R.id.viewsendbyLL);
        // Rows follow the natural ordering of SendByMethodType through the TreeSet, and
        // unavailable methods get no row.
        SortedSet<SendByMethodType> values = new TreeSet<SendByMethodType>(sendToMethodTypes.values());
        for (SendByMethodType sendByMethodType : values) {
            if (sendByMethodType.exists == false)
                continue;

            // Each row is split by weight into 10% spacer, 80% button area and 10% spacer.
            LinearLayout ll2 = new LinearLayout(getContext());
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsLL =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll2.setLayoutParams(paramsLL);

            View v = new View(getContext());
            LinearLayout.LayoutParams paramsLL1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsLL1.weight = 0.1f;
            v.setLayoutParams(paramsLL1);
            ll2.addView(v);

            RelativeLayout rl2 = new RelativeLayout(getContext());
            LinearLayout.LayoutParams paramsLL2 =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsLL2.weight = 0.8f;
            rl2.setLayoutParams(paramsLL2);
            ll2.addView(rl2);

            int btnH = Lib.convertDpToPixel(getContext(), 65);

            sendByMethodType.btn = new Button(getContext());
            RelativeLayout.LayoutParams paramsRL1 =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnH);
            sendByMethodType.btn.setLayoutParams(paramsRL1);
            sendByMethodType.btn.setBackgroundResource(R.drawable.chat_select_border);
            // The button's tag holds its serverTag, which the click handler compares to find the
            // method that was tapped.
            sendByMethodType.btn.setTag(sendByMethodType.serverTag);
            rl2.addView(sendByMethodType.btn);

            sendByMethodType.btn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Walks every available method. The tapped one is checked and selected, and
                    // every other one is reset to the unselected look, so at most one row is
                    // marked at a time.
                    for (Map.Entry<String, SendByMethodType> pair : sendToMethodTypes.entrySet()) {
                        SendByMethodType sendByMethodType =
                                pair.getValue();
                        if (sendByMethodType.exists == false)
                            continue;

                        int tag = (int) v.getTag();
                        if (sendByMethodType.serverTag == tag) {
                            String email = null;
                            String phoneNumber = null;

                            if (invitationItem != null) {
                                email = invitationItem.email;
                                if (email != null && email.length() == 0) {
                                    email = null;
                                }

                                phoneNumber = invitationItem.telephone;
                                if (phoneNumber != null && phoneNumber.length() == 0) {
                                    phoneNumber = null;
                                }
                            }

                            // Tag 1 needs a phone number, and tags 2, 29, 30 and 31 need an email;
                            // empty strings count as missing. When missing, an alert asks for
                            // another method and the row is reset with the send button hidden
                            // again.
                            if ((sendByMethodType.serverTag == 2
                                    && email == null)
                                    || (sendByMethodType.serverTag == 1 && phoneNumber == null) ||
                                    (sendByMethodType.serverTag == 29 && email == null) ||
                                    (sendByMethodType.serverTag == 30 && email == null) ||
                                    (sendByMethodType.serverTag == 31 && email == null)) {
                                String msg;
                                if (sendByMethodType.serverTag != 1) {
                                    msg = getActivity().getString(R.string.EMAIL_SELECT_OTHER_METHOD);
                                } else {
                                    msg = getActivity().getString(R.string.TEXT_SELECT_OTHER_METHOD);
                                }
                                Lib.ShowSimpleAlertDialog(getContext(),
                                        null, msg,
                                        getActivity().getString(R.string.CLOSE_LBL_TAG));

                                sendByMethodType.checkIV.setVisibility(View.INVISIBLE);
                                sendByMethodType.btn.setBackgroundResource(R.drawable.chat_select_border);
                                selectMsgBtn.setVisibility(View.INVISIBLE);

                                continue;
                            }

                            // Selecting only when the row is not already checked means a second
                            // tap does nothing, including re-saving the default.
                            if (sendByMethodType.checkIV.getVisibility() == View.INVISIBLE) {
                                setUseMethodType(sendByMethodType, selectMsgBtn, pair
                                        .getKey());
                            }

                            continue;
                        }

                        sendByMethodType.checkIV.setVisibility(View.INVISIBLE);
                        sendByMethodType.btn.setBackgroundResource(R.drawable.chat_select_border);
                    }
                }
            });

            // The image keeps an 800:181 aspect within two thirds of a row that is 80% of the
            // screen width. For example, a 1080 px screen gives a row of 864 px, an image of 576 ×
            // 130 px, and a decode request of 288 × 65.
            int origButtonWidth = 800;
            int origButtonHeight = 181;
            int deviceWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());
            int btnWidth = (int) (deviceWidth * 0.8f);
            int btnImgWidth = (int) (btnWidth - (btnWidth * 0.3332));
            int btnImgHeight = (btnImgWidth * origButtonHeight) / origButtonWidth;
            RelativeLayout.LayoutParams paramsRL2 = new RelativeLayout.LayoutParams(btnImgWidth, btnImgHeight);
            paramsRL2.addRule(RelativeLayout.CENTER_IN_PARENT);

            sendByMethodType.btnIV = new ImageView(getContext());
            sendByMethodType.btnIV.setImageBitmap(Lib.decodeSampledBitmapFromResource(getResources(), sendByMethodType.btnImg,
                    btnImgWidth / 2, btnImgHeight / 2));
            rl2.addView(sendByMethodType.btnIV, paramsRL2);

            // The check mark is a square a third of the 65 dp button height, inset 15 dp from the
            // left and centred vertically; at 3x density that is 64 px with a 45 px margin.
            RelativeLayout.LayoutParams paramsRL3
                    = new RelativeLayout.LayoutParams((int) (btnH * 0.33f), (int) (btnH * 0.33f));
            paramsRL3.leftMargin = Lib.convertDpToPixel(getContext(), 15);
            paramsRL3.addRule(RelativeLayout.CENTER_VERTICAL);

            sendByMethodType.checkIV = new ImageView(getContext());
            sendByMethodType.checkIV.setImageResource(sendByMethodType.checkImg);
            sendByMethodType.checkIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            sendByMethodType.checkIV.setAdjustViewBounds(true);
            sendByMethodType.checkIV.setVisibility(View.INVISIBLE);
            rl2.addView(sendByMethodType.checkIV, paramsRL3);

            View v1 = new View(getContext());
            LinearLayout.LayoutParams paramsLL3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsLL3.weight = 0.1f;
            v1.setLayoutParams(paramsLL3);
            ll2.addView(v1);

            ll.addView(ll2);

            // A remembered default tag preselects its method when that method has a row; -1 means
            // no default is stored.
            if (Globals.inviteSendToKeyDefaultServerTag != -1) {
                if (Globals.inviteSendToKeyDefaultServerTag == sendByMethodType.serverTag) {
                    String key = getSendByMethodTypeKey(sendByMethodType);
                    setUseMethodType(sendByMethodType, selectMsgBtn, key);
                }
            }
        }

        // Send button for this step: it releases the method images first, then asks for a reminder
        // when askForReminder allows, otherwise sends at once.
        OnOneTouchListener methodListener = new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                view.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                cleanupSendByView();

                if (askForReminder()) {
                    showReminderView();
                } else {
                    sendInviteMsg();
                }
                return true;
            }
        };

        selectMsgBtn.setOnTouchListener(methodListener);

        // Slides the step in from the right edge over animationSpeed milliseconds.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(animationSpeed);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        sendByView.startAnimation(inFromRight);
    }

    /**
     * Marks the method as chosen, shows the send button, stores the key that sendCB and
     * sendInviteMsg use, and saves its tag through Globals so the next send-by step preselects it.
     */
    void setUseMethodType(SendByMethodType sendByMethodType, Button selectMsgBtn, String methodTypeKey) {
        sendByMethodType.checkIV.setVisibility(View.VISIBLE);
        sendByMethodType.btn.setBackgroundColor(Color.parseColor("#cbe4ff"));
        selectMsgBtn.setVisibility(View.VISIBLE);
        sendByMethodTypeKey = methodTypeKey;
        Globals.setInviteSendToKeyDefaultMethod(getContext(), sendByMethodType.serverTag);
    }

    /**
     * Asks whether and when to remind the recipient; each of the four choices stores a date and,
     * unless the message was edited, sends at once.
     */
    void showReminderView() {
        currentView = Types.ShareViewType.SHARE_REMINDER_VIEW;
        RelativeLayout rl = (RelativeLayout) parentView
                .findViewById(R.id.sendInvitationNameRL);
        if (rl != null) {
            rl.removeAllViews();
        }

        final Button selectMsgBtn = (Button) parentView
                .findViewById(R.id.ButtonSend);
        if (selectMsgBtn != null)
            selectMsgBtn.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View reminderView = inflater.inflate(R.layout.viewsendreminder, null);

        RelativeLayout rl1 = (RelativeLayout) parentView
                .findViewById(R.id.sendInvitationNameRL);
        RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rl1.addView(reminderView, paramsRL);

        Integer helpTag = null;
        if (sendType == Types.SendType.MEMBER) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_REMINDER);
        } else if (sendType == Types.SendType.VIDEO) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_REMINDER);
        } else if (sendType == Types.SendType.EVENT) {
            helpTag = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_REMINDER);
        }
        ImageView buttonHelp = (ImageView) parentView
                .findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button) parentView
                .findViewById(R.id.ButtonTouchHelp);
        buttonHelp.setTag(helpTag);
        buttonTouchHelp.setTag(helpTag);

        // The title names the typed recipient, or else the first checked member of the filtered or
        // full list; with neither, the names stay empty.
        ArrayList<MemberSendItem> membersPtr = (filteredMembers == null) ? members
                : filteredMembers;
        String firstName = "";
        String lastName = "";

        if (invitationItem != null) {
            firstName = invitationItem.firstName;
            lastName = invitationItem.lastName;
        } else if (membersPtr != null) {
            for (MemberSendItem memberSendItem : membersPtr) {
                if (memberSendItem.checked == false)
                    continue;

                firstName = memberSendItem.firstName;
                lastName = memberSendItem.lastName;
                break;
            }
        }

        String title = getActivity().getString(R.string.REMINDER_CHOICE_TITLE_TAG)
                + " " + firstName + " " + lastName + "?";
        TextView tv = (TextView) reminderView
                .findViewById(R.id.viewInvitationReminderTV);
        tv.setText(title);
        tv.setTypeface(font, Typeface.BOLD);

        OnOneTouchListener choiceBtnListener = new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                view.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                view.setBackgroundResource(R.drawable.sendview_share_bckg);
                // The tag holds a day count from Globals.reminderButtonToDays. For example, 7
                // schedules the reminder seven days from now at the current time of day, and 0 or
                // less means no reminder.
                int reminderDays = (int) view.getTag();

                if (reminderDays > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, reminderDays);
                    reminderScheduleDateTime = cal;
                } else {
                    reminderScheduleDateTime = null;
                }
                // When the edited message has changed, the date is stored but nothing is sent from
                // this step.
                if (!mIsMsgChanged) {
                    sendInviteMsg();
                }
                return true;
            }
        };

        Button choice1Btn = (Button) reminderView
                .findViewById(R.id.viewInvitationReminderBtn1);
        // Needs at least four entries in both Globals reminder lists, one per button.
        choice1Btn.setText(Globals.reminderButtonChoices.get(0));
        choice1Btn.setTag(Globals.reminderButtonToDays.get(0));
        choice1Btn.setOnTouchListener(choiceBtnListener);

        Button choice2Btn = (Button) reminderView
                .findViewById(R.id.viewInvitationReminderBtn2);
        choice2Btn.setText(Globals.reminderButtonChoices.get(1));
        choice2Btn.setTag(Globals.reminderButtonToDays.get(1));
        choice2Btn.setOnTouchListener(choiceBtnListener);

        Button choice3Btn = (Button) reminderView
                .findViewById(R.id.viewInvitationReminderBtn3);
        choice3Btn.setText(Globals.reminderButtonChoices.get(2));
        choice3Btn.setTag(Globals.reminderButtonToDays.get(2));
        choice3Btn.setOnTouchListener(choiceBtnListener);

        Button choice4Btn = (Button) reminderView
                .findViewById(R.id.viewInvitationReminderBtn4);
        choice4Btn.setText(Globals.reminderButtonChoices.get(3));
        choice4Btn.setTag(Globals.reminderButtonToDays.get(3));
        choice4Btn.setOnTouchListener(choiceBtnListener);

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(animationSpeed);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        reminderView.startAnimation(inFromRight);
    }

    /**
     * Lets the user edit the template's text message, email subject and email body before sending;
     * the send button saves them into mCustomMsg and continues through sendCB.
     */
    private void showPreviewEditView() {
        mIsMsgChanged = false;
        currentView = Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_EDIT;
        RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
        if (rl != null) {
            rl.removeAllViews();
        }

        View previewEditView = getActivity().getLayoutInflater().inflate(R.layout.viewsend_preview_edit, null);
        LinearLayout.LayoutParams paramsRL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addView(previewEditView, paramsRL);

        final EditText etTextMsg = (EditText) previewEditView.findViewById(R.id.et_text_message);
        final EditText etEmailSubject = (EditText) previewEditView.findViewById(R.id.et_email_subject);
        final EditText etEmailContent = (EditText) previewEditView.findViewById(R.id.et_email_content);
        TextWatcher msgChangedWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIsMsgChanged = true;
            }
        };
        // The placeholder is replaced in the stored text itself, so later visits see the name
        // already filled in. invitationItem must be set whenever a text or email body is present.
        if (mTextText != null) {
            mTextText = mTextText.replace("@FIRST_NAME", invitationItem.firstName);
            etTextMsg.setText(mTextText);
        }
        if (mEmailText != null) {
            mEmailText = mEmailText.replace("@FIRST_NAME", invitationItem.firstName);
            etEmailContent.setText(mEmailText);
        }
        if (mEmailSubject != null) {
            etEmailSubject.setText(mEmailSubject);
        }

        // Watchers are added after the fields are prefilled, so the prefill itself does not mark
        // the message as changed.
        etTextMsg.addTextChangedListener(msgChangedWatcher);
        etEmailSubject.addTextChangedListener(msgChangedWatcher);
        etEmailContent.addTextChangedListener(msgChangedWatcher);
        final Button b = (Button) parentView.findViewById(R.id.ButtonSend);
        b.setVisibility(View.VISIBLE);
        b.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                b.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                b.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                // The edit layout sits in its own scroll view and is removed by its id before
                // moving on.
                ScrollView scroll = (ScrollView) parentView.findViewById(R.id.memberTemplatePreviewEditViewScroll);
                if (scroll != null) {
                    scroll.removeAllViews();
                    ((RelativeLayout) scroll.getParent()).removeView(scroll);
                }
                mCustomMsg = new CustomMsg();
                mCustomMsg.textMsg = etTextMsg.getText().toString();
                mCustomMsg.emailSubject = etEmailSubject.getText().toString();
                mCustomMsg.emailContent = etEmailContent.getText().toString();
                // The keyboard is toggled only when it is open, since a toggle would otherwise
                // open it.
                if (keyboardIsOpen) {
                    Lib.toggleSoftKeyboard(getActivity());
                }
                sendCB();

                return true;
            }
        });
    }


    /**
     * Shows a template preview and requests its content. The parameter shadows the field, so this
     * method does not change templateId; callers that want it remembered set the field themselves.
     */
    void showTemplatePreviewView(int templateId) {
        currentView = Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW;
        RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35.0F), 0, 0);
        mMarginRl.setLayoutParams(paramsRl);

        RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
        if (rl != null) {
            rl.removeAllViews();
        }

        final Button b = (Button) parentView.findViewById(R.id.ButtonSend);
        b.setVisibility(View.VISIBLE);
        // Send in the preview leads to the recipient form after restoring the margin and removing
        // the preview.
        b.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                b.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35.0F), 0, 0);
                mMarginRl.setLayoutParams(paramsRl);

                b.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
                if (rl != null) {
                    rl.removeAllViews();
                    ((RelativeLayout) rl.getParent()).removeView(rl);
                }
                showNameView();

                return true;
            }
        });
        // The edit button starts hidden; when tapped, it swaps the preview for the edit step.
        mEditButton = (Button) parentView.findViewById(R.id.ButtonEdit);
        mEditButton.setVisibility(View.INVISIBLE);
        mEditButton.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                mEditButton.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35.0F), 0, 0);
                mMarginRl.setLayoutParams(paramsRl);

                mEditButton.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                RelativeLayout rl =
                        (RelativeLayout) parentView.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
                if (rl != null) {
                    rl.removeAllViews();
                    ((RelativeLayout) rl.getParent()).removeView(rl);
                }
                showPreviewEditView();

                return true;
            }
        });

        // The preview goes into memberSendSVParentRL, outside the step container, which is why the
        // other paths remove it by its own id.
        View previewView = getActivity().getLayoutInflater().inflate(R.layout.viewinvitationsendtemplatepreview, null);

        RelativeLayout rl1 = (RelativeLayout) parentView.findViewById(R.id.memberSendSVParentRL);
        RelativeLayout.LayoutParams paramsRL =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        rl1.addView(previewView, paramsRL);

        // With -1 the empty preview layout stays and no request is made.
        if (templateId != -1) {
            Lib.ShowProgress(getActivity());
            TemplatePreviewMessage.send(templateId, Globals.userId);
        }
    }


    /**
     * Ignored unless the preview is still the current step, so a late reply does not draw over
     * another step.
     */
    void displayTemplatePreviewHtml(String htmlStr) {
        if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW) {
            InvitationItem localInvitationItem = null;

            // The typed recipient's name takes precedence over the first checked member; with
            // neither, the placeholders stay as the server sent them.
            if (invitationItem != null) {
                localInvitationItem = new InvitationItem();
                localInvitationItem.firstName = invitationItem.firstName;
                localInvitationItem.lastName = invitationItem.lastName;
            } else if (members != null) {
                for (MemberSendItem memberSendItem : members) {
                    if (memberSendItem.checked == false)
                        continue;

                    localInvitationItem = new InvitationItem();
                    localInvitationItem.firstName = memberSendItem.firstName;
                    localInvitationItem.lastName = memberSendItem.lastName;
                    break;
                }
            }
            if (localInvitationItem != null) {
                // Names are HTML-encoded before insertion, so "Ann & Bo" becomes "Ann &amp; Bo"
                // and cannot break the markup.
                htmlStr = htmlStr.replace("@FIRST_NAME", TextUtils.htmlEncode(localInvitationItem.firstName));
                htmlStr = htmlStr.replace("@LAST_NAME", TextUtils.htmlEncode(localInvitationItem.lastName));
            }

            WebView wv = (WebView) parentView.findViewById(R.id.templatePreviewWV);
            wv.requestFocusFromTouch();
            // Built-in pinch zoom is enabled with the on-screen zoom buttons hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wv.getSettings().setBuiltInZoomControls(true);
                wv.getSettings().setDisplayZoomControls(false);
            }

            // Returning false lets links load inside the WebView itself; load errors are ignored.
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });

            // JavaScript runs in the preview; the HTML is loaded inline as UTF-8 with no base URL.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
        }
    }


    /**
     * Decides whether to offer the reminder step. Events never get it. Otherwise it is offered
     * when no member is checked, or exactly one is checked and has no reminder yet; two checked
     * members, or one with a reminder, skip it. The loop stops once a second checked member is
     * found.
     */
    boolean askForReminder() {
        boolean retVal = true;
        if (sendType != Types.SendType.EVENT) {
            int count = 0;
            ArrayList<MemberSendItem> membersPtr = (filteredMembers == null) ? members
                    : filteredMembers;
            boolean hasReminder = false;
            for (MemberSendItem memberSendItem : membersPtr) {
                if (memberSendItem.checked == false)
                    continue;

                count++;
                if (count > 1)
                    break;

                if (memberSendItem.reminderScheduleDateTime != null)
                    hasReminder = true;
            }

            if (count == 0 || (count == 1 && !hasReminder))
                retVal = true;
            else
                retVal = false;
        } else {
            retVal = false;
        }

        return retVal;
    }


    /**
     * Advances from the current step. From the recipient form it goes to confirmation. Otherwise
     * it goes to method choice when no method is set, then to the reminder when askForReminder
     * allows, else it sends.
     */
    void sendCB() {
        RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.sendInvitationNameRL);
        if (rl != null) {
            rl.removeAllViews();
        }

        if (currentView == Types.ShareViewType.SHARE_NAME_VIEW) {
            showNameVerifyView();
        } else {
            if (sendByMethodTypeKey == null) {
                showSendByView();
            } else if (askForReminder()) {
                showReminderView();
            } else {
                sendInviteMsg();
            }
        }
    }

    /**
     * Applies a server reply for one of this screen's requests. A missing Status, or one other
     * than 1, shows an alert; otherwise the message type picks the handling.
     */
    private void handleMsg(int msgType, JSONObject responseObj) {

        if (responseObj != null) {
            int status;
            String text = null;

            try {
                // A reply without a numeric Status is treated as a network error, and nothing else
                // is done.
                status = responseObj.getInt("Status");
            } catch (JSONException e) {
                //parse error
                Lib.ShowSimpleAlertDialog(this.getActivity(),
                        this.getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG),
                        this.getActivity().getString(R.string.NETWORK_ERROR_MSG_TAG),
                        this.getActivity().getString(R.string.OK_LBL_TAG));
                return;
            }

            try {
                text = responseObj.getString("Text");
            } catch (JSONException e) {
            }

            // Any Status other than 1 shows the server Text, or a generic message, and replies to
            // send requests also close the screen.
            if (status != 1) {
                String msgStr;
                if (text != null)
                    msgStr = text;
                else
                    msgStr = this.getActivity().getString(
                            R.string.NETWORK_ERROR_MSG_TAG);
                Lib.ShowSimpleAlertDialog(this.getActivity(),
                        this.getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG),
                        msgStr,
                        this.getActivity().getString(R.string.OK_LBL_TAG));
                if (msgType == Constants.MsgTypeInvite || msgType == Constants.MsgTypeEventInvite || msgType == Constants.MsgTypeVideoShare)
                    closeView();
            } else {
                if (msgType == Constants.MsgTypeTemplates) {
                    try {
                        Object obj = responseObj.get("Templates");
                        // A plain array is the flat form and clears all country and language data.
                        // An object holds nested Messages with name maps and defaults, and the
                        // list starts as the default country and language.
                        if (obj instanceof JSONArray) {
                            messageTemplates = responseObj.getJSONArray("Templates");
                            messageTemplatesObj = null;
                            messageTemplatesCountries = null;
                            messageTemplatesLanguages = null;
                            messageTemplatesDefaultCountry = null;
                            messageTemplateDefaultLanguage = null;
                            messageTemplatesDefaults = null;
                        } else {
                            if (obj instanceof JSONObject) {
                                JSONObject jsonObject = responseObj.getJSONObject("Templates");
                                messageTemplatesObj = jsonObject.getJSONObject("Messages");
                                messageTemplatesCountries = jsonObject.getJSONObject("Countries");
                                messageTemplatesLanguages = jsonObject.getJSONObject("Languages");
                                messageTemplatesDefaultCountry = jsonObject.getString("DefaultCountry");
                                messageTemplateDefaultLanguage = jsonObject.getString("DefaultLanguage");
                                messageTemplatesDefaults = jsonObject.getJSONObject("DefaultMessages");
                                messageTemplates = getMessageTemplatesForCountryLanguage(messageTemplatesDefaultCountry, messageTemplateDefaultLanguage);
                            }
                        }

                        // The pending flag is lowered before the waiting check, so
                        // showTemplateListView draws the list instead of waiting again.
                        synchronized (templateListMsgPending) {
                            templateListMsgPending = false;
                        }

                        if (templateListMsgWaiting) {
                            showTemplateListView();
                        }
                    } catch (JSONException e) {
                    }
                } else if (msgType == Constants.MsgTypeInvite || msgType == Constants.MsgTypeEventInvite || msgType == Constants.MsgTypeVideoShare) {
                    // A send reply carries Sms, Email or just Text, checked in that order.
                    if (responseObj.isNull("Sms") == false) {
                        try {
                            // With MethodApp present, the text is shared through a chat app: it is
                            // placed on the clipboard and a dialog offers to open the app.
                            if (responseObj.isNull("MethodApp") == false) {

                                JSONArray array = responseObj.getJSONArray("Sms");

                                if (array.length() > 0) {
                                    final JSONObject smsObj = array.getJSONObject(0);
                                    String smsTextTemp = smsObj.getString("SmsText");
                                    // One trailing # is dropped, so "Hello#" becomes "Hello".
                                    if (smsTextTemp.charAt(smsTextTemp.length() - 1) == '#') {
                                        smsTextTemp = smsTextTemp.substring(0, smsTextTemp.length() - 1);
                                    }
                                    final String smsText = smsTextTemp;
                                    final String phoneNumber = smsObj.getString("SmsPhoneNumbers");
                                    final int methodApp = responseObj.getInt("MethodApp");
                                    // The app number becomes its label for the dialog title, start
                                    // button and message; numbers without a chat label give an
                                    // empty label.
                                    String appName = getStringFromSendToMethodTag(getContext(), methodApp);
                                    String dialogTitle = String.format(this.getContext().getString(R.string.SHARE_TO_LBL_MSG), appName);
                                    String startBtnLbl = this.getContext().getString(R.string.START_LBL_TAG) + " " + appName;
                                    String dialogMsg = String.format(this.getContext().getString(R.string.SEND_TO_CHAT_DIALOG_MSG), appName);
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("text", smsText);
                                    clipboard.setPrimaryClip(clip);

                                    final Dialog dialog = new Dialog(this.getContext());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.send_to_chat_dialog);
                                    TextView tv = (TextView) dialog.findViewById(R.id.send_to_chat_title_text);
                                    tv.setTypeface(font, Typeface.BOLD);
                                    tv.setTextSize(18);
                                    tv.setText(dialogTitle);
                                    tv = (TextView) dialog.findViewById(R.id.send_to_chat_msg_text);
                                    tv.setTypeface(font, Typeface.NORMAL);
                                    tv.setTextSize(14);
                                    tv.setText(dialogMsg);
                                    tv = (TextView) dialog.findViewById(R.id.send_to_chat_sms_text);
                                    tv.setTypeface(font, Typeface.NORMAL);
                                    tv.setTextSize(14);
                                    tv.setText(smsText);

                                    Button btn = (Button) dialog.findViewById(R.id.send_to_chat_start_btn);
                                    btn.setText(startBtnLbl);
                                    btn.setOnClickListener(new OnOneClickListener() {
                                        @Override
                                        public void onOneClick(View v) {
                                            // Text, email-server and unknown app numbers start
                                            // nothing, and each chat app is started only if it is
                                            // still installed. The screen closes either way;
                                            // cancel only closes the dialog.
                                            switch (methodApp) {
                                                case Constants.sendToMethodTypeTextTag:
                                                case Constants.sendToMethodTypeEmailServerTag:
                                                default: {
                                                    break;
                                                }
                                                case Constants.sendToMethodTypeWhatsAppTag: {
                                                    if (WhatsAppUtil.exists(getContext()))
                                                        WhatsAppUtil.sendMessage(getContext(), smsText, phoneNumber);
                                                    break;
                                                }
                                                case Constants.sendToMethodTypeFacebookMessengerTag: {
                                                    if (FacebookMessengerUtil.exists(getContext()))
                                                        FacebookMessengerUtil.sendMessage(getContext(), smsText);
                                                    break;
                                                }
                                                case Constants.sendToMethodTypeLineChatTag: {
                                                    if (LineChatUtil.exists(getContext()))
                                                        LineChatUtil.sendMessage(getContext(), smsText);
                                                    break;
                                                }
                                                case Constants.sendToMethodTypeWeChatTag: {
                                                    if (WeChatUtil.exists(getContext()))
                                                        WeChatUtil.sendMessage(getContext(), smsText);
                                                    break;
                                                }
                                            }

                                            closeView();
                                            dialog.cancel();
                                        }
                                    });
                                    Button btn1 = (Button) dialog.findViewById(R.id.send_to_chat_cancel_btn);
                                    btn1.setOnClickListener(new OnOneClickListener() {
                                        @Override
                                        public void onOneClick(View v) {
                                            dialog.cancel();
                                        }
                                    });

                                    dialog.show();
                                    int screenHeight = Lib.getHeight(getActivity().getWindowManager().getDefaultDisplay());
                                    int screenWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());
                                    // The dialog is resized after show() to 65% of the screen
                                    // height and 95% of its width; a 1920 × 1080 screen gives 1248
                                    // × 1026.
                                    int dialogHeight = (int) (screenHeight * 0.65f);
                                    int dialogWidth = (int) (screenWidth * 0.95f);

                                    dialog.getWindow().setLayout(dialogWidth, dialogHeight);
                                }
                            } else {
                                // Without MethodApp, SendSmsTask sends the SMS list with the
                                // first-time message and the reply text, and the screen closes.
                                JSONArray array = responseObj.getJSONArray("Sms");
                                String firstTimeMsg = responseObj.getString("SmsFirstTimeMsg");
                                new SendSmsTask(Globals.currentActivity, array,
                                        firstTimeMsg, text).execute();

                                closeView();
                            }
                        } catch (JSONException e) {
                        }
                    } else if (responseObj.isNull("Email") == false) {

                        // Missing email fields default to empty strings. The app number picks
                        // Gmail, Yahoo or another mail app, and the screen closes even when
                        // MethodApp is missing.
                        String emailSubject = "";
                        String emailAddress = "";
                        String emailText = "";
                        try {
                            JSONObject emailObj = responseObj.getJSONObject("Email");
                            if (emailObj.has("EmailSubject"))
                                emailSubject = emailObj.getString("EmailSubject");
                            if (emailObj.has("EmailAddress"))
                                emailAddress = emailObj.getString("EmailAddress");
                            if (emailObj.has("EmailText"))
                                emailText = emailObj.getString("EmailText");

                            int methodApp = responseObj.getInt("MethodApp");

                            switch (methodApp) {
                                default:
                                    break;
                                case Constants.sendToMethodEmailGmailTag:
                                    EmailUtil.sendMessageGmail(emailAddress,
                                            emailSubject, emailText);
                                    break;
                                case Constants.sendToMethodEmailYahooTag:
                                    EmailUtil.sendMessageYahoo(emailAddress,
                                            emailSubject, emailText);
                                    break;
                                case Constants.sendToMethodEmailOtherTag:
                                    EmailUtil.sendMessageOther(emailAddress,
                                            emailSubject, emailText);
                                    break;
                            }
                        } catch (JSONException e) {
                        }

                        closeView();
                    } else if (text != null && text.length() > 0) {
                        Lib.ShowAlertDialog(getActivity(), "", text,
                                getActivity().getString(R.string.OK_LBL_TAG),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.cancel();
                                        closeView();
                                    }
                                });
                    }
                } else if (msgType == Constants.MsgTypeVideoRecipients) {
                    // The recipient list is replaced, not merged. Null fields keep the
                    // MemberSendItem defaults, and a malformed row stops parsing with the rows
                    // read so far kept. The result is sorted by MemberItemComparator and shown in
                    // the member list.
                    members = new ArrayList<MemberSendItem>();

                    try {
                        JSONObject obj = responseObj.getJSONObject("Video");
                        JSONArray array = obj.getJSONArray("Members");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject row = array.getJSONObject(i);

                            MemberSendItem memberItem = new MemberSendItem();

                            if (row.isNull("Role") == false) {
                                memberItem.role = row.getInt("Role");
                            }
                            if (row.isNull("FirstName") == false) {
                                memberItem.firstName = row.getString("FirstName");
                            }
                            if (row.isNull("LastName") == false) {
                                memberItem.lastName = row.getString("LastName");
                            }
                            if (row.isNull("Email") == false) {
                                memberItem.email = row.getString("Email");
                            }
                            if (row.isNull("Telephone") == false) {
                                memberItem.telephone = row.getString("Telephone");
                            }

                            // The server date string is converted to local printable form and then
                            // parsed back into a date.
                            if (row.isNull("ReminderScheduleDateTime") == false) {
                                memberItem.reminderScheduleDateTime = Lib.StringToDate(Lib
                                        .DateTimeStringToLocalPrintable(row
                                                .getString("ReminderScheduleDateTime")));
                            }

                            memberItem.memberId = Integer.parseInt(row.getString("MemberId"));

                            members.add(memberItem);
                        }
                    } catch (JSONException e) {
                    }

                    Collections.sort(members, new MemberItemComparator());

                    showMemberList();

                } else if (msgType == Constants.MsgTypeEventInvitees) {
                    // Same rebuilding for event invitees, which also carry an attending state.
                    members = new ArrayList<MemberSendItem>();
                    try {
                        JSONObject obj = responseObj.getJSONObject("Event");
                        JSONArray array = obj.getJSONArray("Members");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject row = array.getJSONObject(i);

                            MemberSendItem memberItem = new MemberSendItem();

                            if (row.isNull("Role") == false) {
                                memberItem.role = row.getInt("Role");
                            }
                            if (row.isNull("FirstName") == false) {
                                memberItem.firstName = row.getString("FirstName");
                            }
                            if (row.isNull("LastName") == false) {
                                memberItem.lastName = row.getString("LastName");
                            }
                            if (row.isNull("Email") == false) {
                                memberItem.email = row.getString("Email");
                            }
                            if (row.isNull("Telephone") == false) {
                                memberItem.telephone = row.getString("Telephone");
                            }
                            // A missing Attending value counts as not invited.
                            if (row.isNull("Attending") == false) {
                                memberItem.attending = Types.EventAttendingType
                                        .of(row.getInt("Attending"));
                            } else {
                                memberItem.attending = Types.EventAttendingType.NOTINVITED;
                            }

                            if (row.isNull("ReminderScheduleDateTime") == false) {
                                memberItem.reminderScheduleDateTime = Lib.StringToDate(Lib
                                        .DateTimeStringToLocalPrintable(row
                                                .getString(("ReminderScheduleDateTime"))));
                            }

                            memberItem.memberId = Integer.parseInt(row
                                    .getString("MemberId"));

                            members.add(memberItem);
                        }
                    } catch (JSONException e) {
                    }

                    Collections.sort(members, new MemberItemComparator());

                    showMemberList();

                } else if (msgType == Constants.MsgTypeTemplatePreview) {
                    // Html is shown in the preview now. SMS_TEXT, EMAIL_SUBJECT and EMAIL_TEXT are
                    // kept for the edit step, and a null key leaves the earlier value in place.
                    try {
                        JSONObject row = responseObj.getJSONObject("Template");
                        if (row != null) {
                            if (row.isNull("Html") == false) {
                                String htmlStr = row.getString("Html");
                                displayTemplatePreviewHtml(htmlStr);
                            }

                            if (row.isNull("SMS_TEXT") == false) {
                                mTextText = row.getString("SMS_TEXT");
                            }
                            if (row.isNull("EMAIL_SUBJECT") == false) {
                                mEmailSubject = row.getString("EMAIL_SUBJECT");
                            }
                            if (row.isNull("EMAIL_TEXT") == false) {
                                mEmailText = row.getString("EMAIL_TEXT");
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    /**
     * Calls FragmentUtil.remove once, or twice when extraCloseView is above zero.
     */
    void closeView() {
        FragmentUtil.remove();
        if (extraCloseView > 0) {
            FragmentUtil.remove();
        }
    }

    /**
     * Shows the member list as an overlay over the steps, with search, close and continue buttons.
     */
    void showMemberList() {
        RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.viewsendTopRL);
        Display display = Globals.currentActivity.getWindowManager()
                .getDefaultDisplay();
        // The overlay container is stretched to the display height and raised above the steps;
        // every close path shrinks it back to 0.
        rl.getLayoutParams().height = Lib.getHeight(display);
        rl.bringToFront();

        memberListView = getActivity().getLayoutInflater().inflate(
                R.layout.listdialog_nobtn, null);

        Button b = (Button) memberListView
                .findViewById(R.id.radioListCloseBtn);
        // The close button and the second dialog button both just remove the overlay and collapse
        // its container.
        b.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View button) {
                RelativeLayout rl = (RelativeLayout) parentView
                        .findViewById(R.id.viewsendTopRL);
                rl.removeView(memberListView);
                rl.getLayoutParams().height = 0;
                rl.requestLayout();
            }
        });

        Button b1 = (Button) memberListView.findViewById(R.id.radioListDialogB2);
        b1.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View button) {
                RelativeLayout rl = (RelativeLayout) parentView
                        .findViewById(R.id.viewsendTopRL);
                rl.removeView(memberListView);
                rl.getLayoutParams().height = 0;
                rl.requestLayout();
            }
        });

        LinearLayout btnsLL = (LinearLayout) memberListView
                .findViewById(R.id.sendViewMemberListDialogBtnsLL);
        // The dialog's own button row is collapsed to zero size.
        btnsLL.getLayoutParams().height = 0;
        btnsLL.getLayoutParams().width = 0;

        b1 = (Button) memberListView.findViewById(R.id.radioListDialogB1);
        // Continue: sendCB advances from the current step, and the overlay is removed 250 ms later
        // on the thread that handled the click.
        b1.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View button) {
                sendCB();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout rl = (RelativeLayout) parentView
                                .findViewById(R.id.viewsendTopRL);
                        rl.removeView(memberListView);
                        rl.getLayoutParams().height = 0;
                        rl.requestLayout();
                    }
                }, 250);
            }
        });

        Button b3 = (Button) memberListView.findViewById(R.id.sendListDialogkeyboardToolbarLeftEntryB);
        b3.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View button) {
                // Reset: the filter becomes a copy of all members, the search text is cleared and
                // the adapter is refilled with every member.
                filteredMembers = new ArrayList<MemberSendItem>(members);
                EditText et = (EditText) memberListView.findViewById(R.id.sendListDialogSearchListET);
                Lib.hideSoftKeyboard(getActivity(), et);
                et.setText("");

                memberMemberListAdapter.clear();
                for (int i = 0; i < members.size(); i++) {
                    memberMemberListAdapter.add(members.get(i));
                }
                memberMemberListAdapter.notifyDataSetChanged();
            }
        });

        Button b4 = (Button) memberListView.findViewById(R.id.sendListDialogkeyboardToolbarRightEntryB);
        b4.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View button) {
                // Search keeps members whose "first last" name contains the search text, ignoring
                // case. For example, "an" matches "Dana Smith" and "Ann Lee". A member without a
                // first name is matched as " last".
                filteredMembers = new ArrayList<MemberSendItem>();
                EditText et = (EditText) memberListView.findViewById(R.id.sendListDialogSearchListET);
                String searchStr = et.getText().toString();

                for (int i = 0; i < members.size(); i++) {
                    MemberSendItem memberSendItem = members.get(i);
                    String name = "";
                    if (memberSendItem.firstName != null) {
                        name = memberSendItem.firstName;
                    }
                    if (memberSendItem.lastName != null) {
                        name += " " + memberSendItem.lastName;
                    }

                    if (name.toLowerCase().contains(searchStr.toLowerCase())) {
                        filteredMembers.add(memberSendItem);
                    }
                }

                memberMemberListAdapter.clear();
                for (int i = 0; i < filteredMembers.size(); i++) {
                    memberMemberListAdapter.add(filteredMembers.get(i));
                }
                memberMemberListAdapter.notifyDataSetChanged();

                Lib.hideSoftKeyboard(getActivity(), et);
            }
        });

        TextView tv = (TextView) memberListView.findViewById(R.id.radioListDialogTitleTV);
        tv.setText(getActivity().getString(R.string.MEMBERS_TAG));
        tv.setTypeface(font, Typeface.NORMAL);
        tv.setTextSize(18);
        tv.setTextColor(getResources().getColor(R.color.appDialogColorTextColor));

        CheckBox cb = (CheckBox) memberListView.findViewById(R.id.sendListDialogSearchListCB);
        // The search row's checkbox and label are hidden by giving them zero width.
        cb.getLayoutParams().width = 0;

        TextView tv1 = (TextView) memberListView.findViewById(R.id.sendListDialogSearchListTV);
        tv1.getLayoutParams().width = 0;

        memberMemberListAdapter = new SendViewMemberListAdapter(getActivity(), this);
        for (int i = 0; i < members.size(); i++) {
            memberMemberListAdapter.add(members.get(i));
        }
        ListView lv = (ListView) memberListView.findViewById(R.id.memberList);
        lv.setScrollingCacheEnabled(false);
        lv.setAdapter(memberMemberListAdapter);
        memberMemberListAdapter.notifyDataSetChanged();

        rl.addView(memberListView);
    }

    /**
     * Returns a copy of the template array for a country and language. An empty array falls back
     * to DefaultMessages for that language. A missing country or language key, or a null nested
     * map, ends in an empty array.
     */
    JSONArray getMessageTemplatesForCountryLanguage(String countryAbbr, String languageAbbr) {
        try {
            JSONObject countryObj = messageTemplatesObj.getJSONObject(countryAbbr);
            if (countryObj != null) {
                JSONArray languageArray = countryObj.getJSONArray(languageAbbr);
                if (languageArray != null) {
                    if (languageArray.length() != 0) {
                        // A copy made by reparsing, so later changes to messageTemplates do not
                        // alter messageTemplatesObj.
                        return (new JSONArray(languageArray.toString()));
                    }
                    if (this.messageTemplatesDefaults != null) {
                        languageArray = this.messageTemplatesDefaults.getJSONArray(languageAbbr);
                        if (languageArray != null) {
                            return (new JSONArray(languageArray.toString()));
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }

        return new JSONArray();
    }

    /**
     * Returns the value stored under key, or an empty string when the map is null or the key is
     * missing.
     */
    String messageTemplateKeyToValue(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            try {
                String string = jsonObject.getString(key);
                if (string != null) {
                    return string;
                }
            } catch (JSONException e) {
            }
        }

        return "";
    }

    /**
     * Reverse lookup: returns the first key, in the JSON object's iteration order, whose value
     * equals valueArg, so {fr: French} and "French" give "fr". It returns an empty string when the
     * map is null or nothing matches.
     */
    String messageTemplateValueToKey(JSONObject jsonObject, String valueArg) {
        if (jsonObject != null) {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) jsonObject.get(key);
                    if (value.equals(valueArg)) {
                        return key;
                    }
                } catch (JSONException e) {
                }
            }
        }

        return "";
    }

    /**
     * Country names for every country key in messageTemplatesObj, translated through
     * messageTemplatesCountries and sorted. Keys without a name are skipped, and the list is empty
     * when either map is null.
     */
    ArrayList<String> getCountryNameList() {
        ArrayList<String> list = new ArrayList<String>();

        if (this.messageTemplatesObj != null) {
            Iterator<String> iter = this.messageTemplatesObj.keys();
            while (iter.hasNext()) {
                String countryAbbr = iter.next();

                if (this.messageTemplatesCountries != null) {
                    try {
                        String countryName = this.messageTemplatesCountries.getString(countryAbbr);
                        list.add(countryName);
                    } catch (JSONException e) {
                    }
                }
            }
        }

        Collections.sort(list);

        return (list);
    }

    /**
     * Country keys of messageTemplatesObj, sorted.
     */
    ArrayList<String> getCountryAbbrList() {
        ArrayList<String> list = new ArrayList<String>();

        if (this.messageTemplatesObj != null) {
            Iterator<String> iter = this.messageTemplatesObj.keys();
            while (iter.hasNext()) {
                String countryAbbr = iter.next();
                list.add(countryAbbr);
            }
        }

        Collections.sort(list);

        return (list);
    }

    /**
     * Sorted language names offered for one country, translated through messageTemplatesLanguages;
     * an unknown country gives an empty list.
     */
    ArrayList<String> getLanguageNameList(String countryAbbr) {
        ArrayList<String> list = new ArrayList<String>();

        if (this.messageTemplatesObj != null) {
            try {
                JSONObject countryObj = this.messageTemplatesObj.getJSONObject(countryAbbr);
                if (countryObj != null) {
                    Iterator<String> iter = countryObj.keys();
                    while (iter.hasNext()) {
                        String languageAbbr = iter.next();

                        if (this.messageTemplatesLanguages != null) {
                            try {
                                String languageName = this.messageTemplatesLanguages.getString(languageAbbr);
                                list.add(languageName);
                            } catch (JSONException e) {
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        Collections.sort(list);

        return (list);
    }

    /**
     * Sorted language keys offered for one country; an unknown country gives an empty list.
     */
    ArrayList<String> getLanguageAbbrList(String countryAbbr) {
        ArrayList<String> list = new ArrayList<String>();

        if (this.messageTemplatesObj != null) {
            try {
                JSONObject countryObj = this.messageTemplatesObj.getJSONObject(countryAbbr);
                if (countryObj != null) {
                    Iterator<String> iter = countryObj.keys();
                    while (iter.hasNext()) {
                        String languageAbbr = iter.next();
                        list.add(languageAbbr);
                    }
                }
            } catch (JSONException e) {
            }
        }

        Collections.sort(list);

        return (list);
    }

    /**
     * Label of a chat app tag for dialog text; text, email-server and unknown tags give an empty
     * string.
     */
    String getStringFromSendToMethodTag(Context context, int methodType) {
        String s;
        switch (methodType) {
            case Constants.sendToMethodTypeTextTag:
            case Constants.sendToMethodTypeEmailServerTag:
            default:
                s = "";
                break;
            case Constants.sendToMethodTypeWhatsAppTag:
                s = context.getString(R.string.WHATSAPP_LBL_TAG);
                break;
            case Constants.sendToMethodTypeFacebookMessengerTag:
                s = context.getString(R.string.FB_MESSENGER_LBL_TAG);
                break;
            case Constants.sendToMethodTypeLineChatTag:
                s = context.getString(R.string.LINE_CHAT_LBL_TAG);
                break;
            case Constants.sendToMethodTypeWeChatTag:
                s = context.getString(R.string.WE_CHAT_LBL_TAG);
                break;
        }

        return s;
    }

    /**
     * True when any of the four supported chat apps is installed; errorsExist then lets a
     * recipient have neither email nor phone.
     */
    Boolean hasChatApps(Context context) {
        return WhatsAppUtil.exists(context) || FacebookMessengerUtil.exists(context)
                || LineChatUtil.exists(context) || WeChatUtil.exists(context);
    }

    /**
     * Reverse lookup of a method's key by serverTag; returns an empty string when no method has
     * that tag.
     */
    String getSendByMethodTypeKey(SendByMethodType sendByMethodTypeArg) {
        Iterator<Map.Entry<String, SendByMethodType>> it = sendToMethodTypes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SendByMethodType> pair = it.next();
            SendByMethodType sendByMethodType = pair.getValue();
            if (sendByMethodTypeArg.serverTag == sendByMethodType.serverTag) {
                return pair.getKey();
            }
        }

        return "";
    }

    // message types handled by this view: 44, 5, 37, 38, 33, 32, 45; 39 only removes the progress
    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
            if (msgType == Constants.MsgTypeTemplates || msgType == Constants.MsgTypeInvite
                    || msgType == Constants.MsgTypeVideoRecipients || msgType == Constants.MsgTypeVideoShare
                    || msgType == Constants.MsgTypeEventInvitees || msgType == Constants.MsgTypeEventInvite
                    || msgType == Constants.MsgTypeTemplatePreview) {
                try {
                    Lib.RemoveProgress();

                    String jsonStr = intent.getStringExtra("msgMsg");
                    if (jsonStr != null) {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        handleMsg(msgType, jsonObj);
                    }
                } catch (Exception e) {

                } catch (Throwable e) {
                }
            } else if (msgType == Constants.MsgTypeMemberNote) {
                Lib.RemoveProgress();
            }

        }
    };

    /**
     * For the same message types, a missing progress type defaults to the second retry style;
     * PROGRESS_RETRY1 shows the first style and every other value the second.
     */
    private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);

            try {
                if (msgType == Constants.MsgTypeTemplates ||
                        msgType == Constants.MsgTypeInvite ||
                        msgType == Constants.MsgTypeVideoRecipients ||
                        msgType == Constants.MsgTypeVideoShare ||
                        msgType == Constants.MsgTypeEventInvitees ||
                        msgType == Constants.MsgTypeEventInvite ||
                        msgType == Constants.MsgTypeTemplatePreview) {
                    Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType",
                            Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
                    if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
                        Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
                    } else {
                        Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * For the same message types, a failure removes progress and shows an error alert when the
     * activity is visible; otherwise it only sets pendingPop.
     */
    private BroadcastReceiver onMsgError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);

            try {
                if (msgType == Constants.MsgTypeTemplates ||
                        msgType == Constants.MsgTypeInvite ||
                        msgType == Constants.MsgTypeVideoRecipients ||
                        msgType == Constants.MsgTypeVideoShare ||
                        msgType == Constants.MsgTypeEventInvitees ||
                        msgType == Constants.MsgTypeEventInvite ||
                        msgType == Constants.MsgTypeTemplatePreview) {
                    if (NmApplication.isActivityVisible()) {
                        Lib.RemoveProgress();
                        Lib.ShowErrorAlertDialog(null, false);
                    } else
                        pendingPop = true;
                }
            } catch (Exception e) {
            }
        }
    };
}
