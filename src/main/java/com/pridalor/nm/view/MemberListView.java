/*
 * Shows the member list from the server, filters it by typed name text and by role, and opens
 * overlay views for reading or editing one member and their notes. onResume sends the first
 * MembersMessage. Replies come back as local broadcasts that onMsgReceive parses into JSON and
 * passes to handleMsg, which fills memberList, the language and country tables and the flags, then
 * calls applyFilter to rebuild filteredMemberList for the adapter. Detail, edit and notes views
 * are stacked inside the list's root layout. memberDetailView points at the topmost view, and
 * memberDetailViewView and memberDetailViewEdit keep both, so a save can refresh the read view
 * under the edit view. Receivers are registered in onCreateView and must be unregistered in
 * onDestroyView with the same instances.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bralaria.dateslider.DateSlider;
import com.bralaria.dateslider.DateTimeSlider;
import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberItemComparator;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MemberDeleteMessage;
import com.pridalor.nm.model.message.MemberHistoryMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.MemberNoteMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses parentView, handleBackBtn, pendingPop, backBtnCB and setHelpButton without declaring them,
 * so they come from ExtListFragment. onBackPressed is an override that the host calls, and it
 * walks the overlay stack before leaving.
 */
public class MemberListView extends ExtListFragment {
	public static final int PICK_CONTACT	  = 0;
	/**
	 * memberList holds every member received and is the only source for filteredMemberList, which
	 * applyFilter rebuilds from scratch on each call. A long-press delete removes the item from
	 * both lists, because the next applyFilter would otherwise not see the removal in the filtered
	 * copy until rebuilt.
	 */
	public ArrayList<MemberItem>			 memberList = new ArrayList<MemberItem>();
	public ArrayList<MemberItem>			 filteredMemberList = new ArrayList<MemberItem>();
	/**
	 * Set from getListAdapter in applyFilter, so it stays null until the first member reply has
	 * been filtered. onBackPressed checks for null before notifying it.
	 */
	ArrayAdapter<MemberItem>				mMemberAdapter;
	ArrayAdapter<String>					mLanguageAdapter;
	ArrayAdapter<String>					mCountryAdapter;
    /**
     * keyboardIsOpen and prevKeyboardHeight let the global layout listener act only when the
     * keyboard opens, closes or changes height, and not on every layout pass.
     */
    boolean									keyboardIsOpen = false;
    int										prevKeyboardHeight = 0;
    /**
     * Chosen in the performFilter dialog. ALL skips the role pass of applyFilter, so only the name
     * search then applies.
     */
    Types.MemberFilterType					filterByType = Types.MemberFilterType.ALL;
    /**
     * Labels of the filter dialog rows, in row order. The position in this list equals the Integer
     * tag on that row's views, which the touch handler uses to find the label to recolour.
     */
    List<TextView>							filterLbls;
    static Typeface							font;
    Button									editNotesBtn;
   	/**
   	 * The member shown in the detail views. sendMemberModifyMsg writes edits into this object, and
   	 * the notes Done button saves notes for it. The read view's cancel button clears it.
   	 */
   	MemberItem					 			detailMember;
    /**
     * Text fields of the edit view in the order the keyboard toolbar Next button walks them.
     * Rebuilt each time an edit view opens.
     */
    List<EditText>							fields;
    /**
     * Last edit field that gained focus. Next uses it to find its place in fields, and Close uses
     * it to hide the keyboard.
     */
    EditText								fieldInFocus;
    InvitationItem							invitationItem;
    /**
     * Set true in onCreateView so that onResume requests members only once per created view, and
     * not again when the fragment resumes later.
     */
    boolean									firstOnResume;
    /**
     * The reminder slider dialog is kept so the slider's extra button can dismiss it.
     * dateTimeSliderOrigDate is the value the slider opened with, so it can be reopened there
     * after a past time is rejected.
     */
    Dialog 			  						dateTimeSliderDialog;
	Calendar		  						dateTimeSliderOrigDate;
	View									templatePreviewView;
	Animation								templatePreviewViewAnimation;
	/**
	 * remindersEnabled and profileExists come from the member list reply. The first shows the
	 * reminder row for prospects, and the second, when false, can block sharing in sendInvitation.
	 */
	boolean									remindersEnabled;
	boolean									profileExists;
	/**
	 * Each map in languages holds at least "name" and "abbr" keys, as the lookups below read them.
	 * countries maps an abbreviation key to a display name. Any of the three stays null when the
	 * reply lacks it, which hides the matching row in the detail view.
	 */
	ArrayList<HashMap<StringSerializable, StringSerializable>>		languages;	
	HashMap<StringSerializable, StringSerializable>         countries;
	HashMap<StringSerializable, StringSerializable>         defaultLanguage;
	/**
	 * A value of 1 shows the role spinner in the edit view and lets sendMemberModifyMsg change the
	 * role. It is read from any reply that carries the key.
	 */
	int										memberAllowEditType;
	/**
	 * Non-null only while the notes overlay is open. onBackPressed checks it before the detail
	 * views, so Back closes the innermost layer first.
	 */
	RelativeLayout							editNotesView;
	View									memberDetailView;
	View									memberDetailViewView;
	View									memberDetailViewEdit;
	
	/**
	 * Called when the user confirms a time in the reminder slider. A time before now reopens the
	 * slider at the time it first showed and shows an alert, so a past reminder never reaches the
	 * field. Otherwise the field gets the fixed "MM-dd-yyyy hh:mm a" text, the same pattern
	 * sendMemberModifyMsg parses on save.
	 */
	private DateSlider.OnDateSetListener mDateTimeSetListener =
		new DateSlider.OnDateSetListener() {
			public void onDateSet(DateSlider view, Calendar selectedDate) {
				EditText et = (EditText) memberDetailViewEdit.findViewById(R.id.reminderTEId);
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern("MM-dd-yyyy hh:mm a");
				
				// Compared against the moment of confirmation. For example, at 3:00 PM a pick of
				// 2:59 PM today is rejected, while 3:01 PM is accepted.
				if (selectedDate.before(Calendar.getInstance())) {
					showDateTimeSliderDialog(dateTimeSliderOrigDate);
					Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.EVENT_NEW_DATE_FUTURE_FAIL_MSG_TAG));
				}
				else {
					et.setText(sdf.format(selectedDate.getTime()));
				}
			}
		};
	
		/**
		 * Extra button of the slider, labelled Cancel by showDateTimeSliderDialog. It empties the
		 * reminder field instead of keeping the old value, so the next save sends the member with
		 * no reminder.
		 */
		private View.OnClickListener mExtraButtonListener =
		new View.OnClickListener() {
			public void onClick(View v) {
				EditText et = (EditText) memberDetailViewEdit.findViewById(R.id.reminderTEId);
				et.setText("");
				dateTimeSliderDialog.dismiss();
			}
		};

    /**
     * Builds the list screen. It inflates the layout, resets the per-view state, styles the
     * headers and labels, wires the toolbar, search and footer buttons, installs keyboard
     * detection and registers the three message receivers. It sends no member request; onResume
     * does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
	    parentView = inflater.inflate(
	            R.layout.listviewmember, container, false);	 
	    
	    // Resets the overlay references and server-derived tables, so a recreated view starts with
	    // no open detail or notes view and fetches members again on its first onResume.
	    firstOnResume = true;
	    detailMember = null;
	    remindersEnabled = false;
	    profileExists = true;
	    dateTimeSliderOrigDate = null;
		languages = null;
		countries = null;
	    defaultLanguage = null;
	    handleBackBtn = false;
	    memberDetailView = null;
	    editNotesView = null;
	    
	    // The static font serves the labels in this method and is the one onResume uses.
	    font = Typeface.createFromAsset(
				getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));

        Globals.currentActivity.analyticLog("MEM start");
		View header1 = parentView.findViewById(R.id.memberheader);
	    RelativeLayout header2 = (RelativeLayout)parentView.findViewById(R.id.membersubMainListView2FooterRL);
	    RelativeLayout header3 = (RelativeLayout)parentView.findViewById(R.id.membermembersubmain2RL);
	    // The UseImageForToolbar boolean resource switches all three header bars to the toolbar
	    // image, keeping them alike.
	    if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
	    	header1.setBackgroundResource(R.drawable.toolbar);
	    	header2.setBackgroundResource(R.drawable.toolbar);
	    	header3.setBackgroundResource(R.drawable.toolbar);
	    }
	    
		TextView emptyText = (TextView)parentView.findViewById(R.id.emptyListTV);
		emptyText.setTypeface(font, Typeface.NORMAL);
		emptyText.setTextSize(18);		

		TextView tv = (TextView)parentView.findViewById(R.id.memberListInfoTV);
	    tv.setTypeface(font, Typeface.BOLD);
	    tv.setTextSize(16);		
		
	    Button backBtn = (Button)parentView.findViewById(R.id.memberButtonMainMenuSubMainList2);
	    // Press feedback used on every button in this class: touch down shows the darker drawable,
	    // and touch up restores it and runs the action. Both handlers return true, so the button
	    // consumes the touch itself.
	    backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
		    	backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
		    	backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
				return true;
			}
	     });

	    
	    filterLbls = new ArrayList<TextView>();
	    
	    TextView tv2 = (TextView)parentView.findViewById(R.id.membernameSubMainList2TV);
	    tv2.setText(getString(R.string.MEMBERS_TAG));
	    font = Typeface.createFromAsset(
				getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
	    tv2.setTypeface(font);
	    
	    ImageView iv = (ImageView)parentView.findViewById(R.id.memberfilterListIV);
	    iv.setImageResource(R.drawable.member_all);
	    
	    
	    // The filter icon and the filter button both open the same role dialog.
	    iv.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				performFilter();
			}
	    });

	    Button b = (Button)parentView.findViewById(R.id.memberfilterListB);
	    b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				performFilter();
			}
	    });
	    
	    // Buttons on the toolbar shown above the keyboard while searching. The left one clears the
	    // search text and the right one runs the search.
	    Button b1 = (Button)parentView.findViewById(R.id.memberkeyboardToolbarLeftEntryB);
	    b1.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarSearchCloseCB(v);
			}
	    });
	    
	    Button b2 = (Button)parentView.findViewById(R.id.memberkeyboardToolbarRightEntryB);
	    b2.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarSearchSearchCB(v);
			}
	    });
	    
	    EditText et = (EditText)parentView.findViewById(R.id.membersearchListET);
	    // Only the search action runs the search; other editor actions fall through to default
	    // handling.
	    et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    		// Only the search action runs the search. Other actions return false so the
	    		// default handling still runs.
	    		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    			performSearch();
	    			return true;
	    		}
	    		return false;
	    	}
	    });
	    
	    Button footerRightBtn = (Button)parentView.findViewById(R.id.memberButtonFooterRight);
	    footerRightBtn.setVisibility(View.VISIBLE);
	    footerRightBtn.setText(R.string.SHARE_LBL_TAG);
	    // The share button is set to 130 by 25 dp at the bottom right, with 5 dp right and 4 dp
	    // bottom margins. Converting dp to pixels keeps the size the same across screen densities.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Lib.convertDpToPixel(getActivity(), 130), Lib.convertDpToPixel(getActivity(), 25));
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params.setMargins(0, 0, Lib.convertDpToPixel(getActivity(), 5), Lib.convertDpToPixel(getActivity(), 4));
	    footerRightBtn.setLayoutParams(params); 
	    footerRightBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				footerRightBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				footerRightBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				// Releasing the share button pushes a MediaGridView titled with the share label on
				// top of this fragment.
				Fragment newFragment = MediaGridView.newInstance("1", null, getResources().getString(R.string.SHARE_LBL_TAG));
				FragmentUtil.add(newFragment);
				return true;
			}
	     });
	    Button footerLeftBtn = (Button)parentView.findViewById(R.id.memberButtonFooterLeft);
	    footerLeftBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				footerLeftBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				footerLeftBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				// The left footer button starts the invite flow, which may instead show the
				// profile prompt (see sendInvitation).
				sendInvitation();
				return true;
			}
	     });
	    
	    final View activityRootView = parentView.findViewById(R.id.memberViewSubMainList2RL);
	   	// Detects the soft keyboard from layout changes. The keyboard height is the root view
	   	// height minus the bottom of the visible window frame. For example, a 1920 px root with a
	   	// visible bottom of 1100 gives 820 px, so the toolbars are shown. With no keyboard the
	   	// bottom is 1920 and the height is 0, which hides them if they were open.
	   	activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visibleView = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(visibleView);
				int heightOrig = activityRootView.getRootView().getHeight(); 
				int keyboardHeight = heightOrig - visibleView.bottom;
				// A difference of 50 px or less counts as no keyboard, which allows for small
				// gaps. A difference as large as the whole root height is also ignored.
				if (keyboardHeight > 50 && keyboardHeight < heightOrig) {
					// Runs again while open only when the height changes, for example when the
					// keyboard switches layouts, so layout passes with no change do no work.
					if (keyboardIsOpen == false ||
						prevKeyboardHeight != keyboardHeight) {
						// The edit view is tried first because it sits above the read view when
						// both exist. The entry toolbar is then looked up inside whichever detail
						// container is present, and the search toolbar inside the list screen.
						RelativeLayout parentRL = (RelativeLayout)parentView.findViewById(R.id.memberViewEditRL);
						if (parentRL == null) {
							parentRL = (RelativeLayout)parentView.findViewById(R.id.memberViewViewRL);
						}
						RelativeLayout rl = null;
						if (parentRL != null) {
							rl = (RelativeLayout)parentRL.findViewById(R.id.memberSendkeyboardToolbarEntryRL);
						}
						if (rl != null) {
							rl.setVisibility(View.VISIBLE);
						}
						RelativeLayout rl2 = (RelativeLayout)parentView.findViewById(R.id.memberkeyboardToolbarSearchRL);
						if (rl2 != null) {
							rl2.setVisibility(View.VISIBLE);
						}
						keyboardIsOpen = true;
						prevKeyboardHeight = keyboardHeight;
					}
				}
				else if (keyboardIsOpen) {
					RelativeLayout parentRL = (RelativeLayout)parentView.findViewById(R.id.memberViewEditRL);
					if (parentRL == null) {
						parentRL = (RelativeLayout)parentView.findViewById(R.id.memberViewViewRL);
					}
					RelativeLayout rl = null;
					if (parentRL != null) {
						rl = (RelativeLayout)parentRL.findViewById(R.id.memberSendkeyboardToolbarEntryRL);
					}
					if (rl != null) {
						rl.setVisibility(View.INVISIBLE);
					}
					RelativeLayout rl2 = (RelativeLayout)parentView.findViewById(R.id.memberkeyboardToolbarSearchRL);
					if (rl2 != null) {
						rl2.setVisibility(View.INVISIBLE);
					}
					keyboardIsOpen = false;
				}
			}
		});

		// The three broadcasts carry replies, progress and errors for sent messages. Each receiver
		// filters by message type, so replies for other screens are ignored.
		IntentFilter iff= new IntentFilter("messageReceiveIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
		IntentFilter iff2 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff2);
		IntentFilter iff3= new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff3);
		
		
		return parentView;
   }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	    getListView().setSelector(R.drawable.list_selector);

	    getListView().setLongClickable(true);
	    
	    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    	@Override
	    	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    		// The item is taken from the adapter at the pressed position, so it is the visible
	    		// filtered entry and not an index into memberList.
	    		final ArrayAdapter<MemberItem> adapter = (ArrayAdapter<MemberItem>)parent.getAdapter();
	    		final MemberItem memberItem = adapter.getItem(position);
				// On Yes the member is removed locally and the list refreshed before the server is
				// told, using a one-element id list. The clicked view's tag holds the dialog,
				// which is then cancelled.
				OnOneClickListener positiveClickListener = new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						filteredMemberList.remove(memberItem);
						memberList.remove(memberItem);
                        adapter.notifyDataSetChanged();
						List<Integer>		list = new ArrayList<Integer>();
						list.add(memberItem.memberId);
						MemberDeleteMessage.send(list);						
						Dialog dialog = (Dialog)v.getTag();
	                    dialog.cancel();
					}
				};
				
			    // The confirmation text is the prefix, then the quoted full name and a question
			    // mark, for example prefix followed by "First Last"?
			    String msg = getString(R.string.DELETE_EVENT_CONFIRM_PREFIX_MSG_TAG) + " " + "\"" + memberItem.firstName + " " + memberItem.lastName + "\"?";
				Lib.ShowAlertDialog(getActivity(), getString(R.string.DELETE_LBL_TAG), msg, 
						getString(R.string.YES_LBL_TAG), getString(R.string.NO_LBL_TAG), positiveClickListener, null);
				
	    		return true;
	    	}
	    });
	}
	
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	   	super.onListItemClick(l, v, position, id);
	   	
		MemberItem member = (MemberItem)l.getItemAtPosition(position);
		viewMemberDetail(member, true);
    }
	
    @Override
    public void onDestroyView() {
   	 	super.onDestroyView();
   	 	
   	 	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
   	 	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
   	 	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
    }
	
    @Override
	public void onResume() {
    	super.onResume();
    	Log.e("speedtest", "onResume");
    	
		if (firstOnResume) {
			firstOnResume = false;
			
			if (Globals.firstTimeMemberListView && !Globals.hideInfoPage) {
		    	LayoutInflater inflater = getActivity().getLayoutInflater();
				final RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.memberViewSubMainList2RL);
				final View view = inflater.inflate(R.layout.viewinfo, null);
	    		TextView tv = (TextView)view.findViewById(R.id.infoLblId);
	    		tv.setTypeface(font, Typeface.BOLD);
	    		tv.setTextSize(18);
	    		tv.setText(getString(R.string.INFO_VIEW_MEMBER_MSG_TAG));
				rl.addView(view);	
	
				Button btn = (Button)view.findViewById(R.id.continueId);
				btn.setOnClickListener(new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("SharedPreferencesFirstTimeMemberListView", false);
						Globals.firstTimeMemberListView = false;
						editor.commit();
						rl.removeView(view);
						Lib.ShowProgress(getActivity());
						MembersMessage.send();
					}
				});
			}
			else {
		        Lib.ShowProgress(getActivity());
	            MembersMessage.send();
			}
		}
    }
    
    @Override
    public void onBackPressed() {
    	if (mMemberAdapter != null) {
			mMemberAdapter.notifyDataSetChanged();
    	}
		if (FragmentUtil.amITop(this)) {
			if (editNotesView != null) {
				editNotesDone(detailMember, true);
				editNotesView.removeAllViews();
				editNotesView = null;
			}
			else if (memberDetailView != null) {
				// Both the read and edit containers are looked up and removed, so one Back press
				// closes a detail view even when an edit view is stacked on it.
				RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.memberViewViewRL);
				if (rl != null) {
					rl.removeAllViews();
					RelativeLayout subMainRL = (RelativeLayout)parentView.findViewById(R.id.memberViewSubMainList2RL);
					if (subMainRL != null) {
						subMainRL.removeView(rl);
					}
					memberDetailView = null;
				}
				RelativeLayout rl2 = (RelativeLayout)parentView.findViewById(R.id.memberViewEditRL);
				if (rl2 != null) {
					rl2.removeAllViews();
					RelativeLayout subMainRL = (RelativeLayout)parentView.findViewById(R.id.memberViewSubMainList2RL);
					if (subMainRL != null) {
						subMainRL.removeView(rl2);
					}
					memberDetailView = null;
				}
			}
			else {
				backBtnCB();
			}
		}
    }

	/**
	 * Returns the "name" value of each language map in server order, the order the language
	 * spinner shows. Callers check that languages is non-null first.
	 */
	public List<String> getLanguages() {
		List<String>  list = new ArrayList<String>();
		for (final HashMap<StringSerializable, StringSerializable> hm : languages) {
		    for (final StringSerializable key : hm.keySet()) {
		    	if (key.str.equals("name")) {
		    		final StringSerializable value = hm.get(key);
		    		list.add(value.str);
		    	}
		    }
		}
		
		return list;
	}

	/**
	 * Returns country display names sorted alphabetically. The abbreviation keys are dropped, so
	 * getAbbrForCountry maps a chosen name back to its key.
	 */
	public List<String> getCountries() {
		Object[] list1 = countries.values().toArray();
		
		ArrayList<String> list2 = new ArrayList<String>();
		for (final Object item : list1) {
		    list2.add(item.toString());
		}

		Collections.sort(list2);
		return list2;
	}

	/**
	 * Returns the "name" entry of the default language map. When there is no default map or no
	 * "name" key, it falls back to "en".
	 */
	public StringSerializable getLanguageDefault() {
		if (defaultLanguage != null) {
		    for (final StringSerializable key : defaultLanguage.keySet()) {
		    	if (key.str.equals("name")) {
		    		return defaultLanguage.get(key);
		    	}
		    }
		}

		return new StringSerializable("en");
	}

	/**
	 * Finds the language map whose "name" equals the selection and returns its "abbr". For
	 * example, a map name "Deutsch", abbr "de" turns "Deutsch" into "de". An unknown name or a
	 * null table gives "en". The loops do not stop at a match, so a later map with the same name
	 * wins.
	 */
	public String getAbbrForLanguage(String selectedLanguage) {
		String abbr = "en";
		
	  	if (languages != null) {
	   		for (final HashMap<StringSerializable, StringSerializable> hm : languages) {
	   		    for (final StringSerializable key : hm.keySet()) {
	   		    	if (key.str.equals("name")) {
	   		    		final StringSerializable value = hm.get(key);
	   		    		if (value.str.equals(selectedLanguage) == true) {
		   		    	    for (final StringSerializable key2 : hm.keySet()) {
		   		    	    	if (key2.str.equals("abbr")) {
		   		    	    		final StringSerializable value2 = hm.get(key2);
		   		    	    		abbr = value2.str;
		   		    	    	}
		   		    	    }
	   		    	    }
	   		    	}
	   		    }
	   		}
	  	}
  	
	    return abbr;
	}

	/**
	 * Reverse lookup from a display name to its abbreviation key, stopping at the first match. For
	 * example, with "FR" mapped to "France", the name "France" gives "FR". An empty or unknown
	 * name, or a null table, gives "US".
	 */
	public String getAbbrForCountry(String selectedCountry) {
		//if not found in map use US
		String abbr = "US";
		if (countries != null) {
            for (Map.Entry<StringSerializable, StringSerializable> e : countries.entrySet()) {
            	String name = e.getValue().toString();
            	if (selectedCountry.equals(name)) {
            		abbr = e.getKey().toString();
            		break;
            	}
            }
		}
                
	    return abbr;
	}

	/**
	 * Inverse of getAbbrForLanguage: it returns the "name" of the map whose "abbr" matches, or an
	 * empty string when none does. The caller passes the result to the adapter's getPosition to
	 * preselect the spinner.
	 */
	public String getLanguageFromAbbr(String abbr) {
		String language = "";
		
   		for (final HashMap<StringSerializable, StringSerializable> hm : languages) {
   		    for (final StringSerializable key : hm.keySet()) {
   		    	if (key.str.equals("abbr")) {
   		    		final StringSerializable value = hm.get(key);
   		    		if (value.str.equals(abbr) == true) {
	   		    	    for (final StringSerializable key2 : hm.keySet()) {
	   		    	    	if (key2.str.equals("name")) {
	   		    	    		final StringSerializable value2 = hm.get(key2);
	   		    	    		language = value2.str;
	   		    	    	}
	   		    	    }
   		    	    }
   		    	}
   		    }
   		}
    	
	    return language;
	}

	/**
	 * Returns the display name stored under the given abbreviation, or an empty string when the
	 * table is null or has no such key. Every entry is checked, so a later match would win.
	 */
	public String getCountryFromAbbr(String abbr) {
		String country = "";

 		if (countries != null) {
            for (Map.Entry<StringSerializable, StringSerializable> e : countries.entrySet()) {
            	StringSerializable key = e.getKey();
            	StringSerializable value = e.getValue();

            	String abbrStr = key.toString();
            	if (abbr.equals(abbrStr)) {
            		country = value.toString();
            	}
            }
         }
                
	    return country;
	}

	/**
	 * Hides the keyboard before filtering so the full list is visible while it refreshes.
	 */
	void performSearch() {
		EditText et = (EditText)parentView.findViewById(R.id.membersearchListET);
		Lib.hideSoftKeyboard(getActivity(), et);
		applyFilter();
	}
	
	void cancelSearch() {
		// The text is cleared before applyFilter runs, so the name pass sees an empty search and
		// restores every member, still subject to the current role filter.
		EditText et = (EditText)parentView.findViewById(R.id.membersearchListET);
		Lib.hideSoftKeyboard(getActivity(), et);
		
		et.setText("");
		applyFilter();
	}
	
	/**
	 * Builds the role filter dialog. The customer row appears only when the CUSTOMER2 label is
	 * non-empty, which shifts the distributor row's index. With customers the rows are 0 All, 1
	 * Prospect, 2 Customer and 3 Distributor. Without them, 2 is Distributor. The labels and
	 * drawables lists must grow in the same order so both line up by index.
	 */
	void performFilter() {
		// Cleared on each open because the index tags restart at 0 with every new dialog. Without
		// the clear, the stale labels from a previous dialog would sit at the indexes the new rows
		// use.
		filterLbls.clear();
	    ArrayList<String> itemLbls = new ArrayList<String>();
	    ArrayList<Integer> itemDrawables = new ArrayList<Integer>();
    	itemLbls.add(getString(R.string.ALL_LBL_TAG));
	    itemLbls.add(getString(R.string.PROSPECT2_LBL_TAG));
	    if (getString(R.string.CUSTOMER2_LBL_TAG).length() > 0) {
	    	itemLbls.add(getString(R.string.CUSTOMER2_LBL_TAG));
	    }
	    itemLbls.add(getString(R.string.DISTRIBUTOR2_LBL_TAG));
    
    	itemDrawables.add(R.drawable.member_all);
    	itemDrawables.add(R.drawable.member_prospect);
	    if (getString(R.string.CUSTOMER2_LBL_TAG).length() > 0) {
	    	itemDrawables.add(R.drawable.member_customer);
	    }
	    itemDrawables.add(R.drawable.member_rep);
	    
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.listsearchbydialog);
		dialog.setCanceledOnTouchOutside(true);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
		TextView tv = (TextView)dialog.findViewById(R.id.listSearchByTitle);
	    tv.setTypeface(font, Typeface.NORMAL);
	    tv.setTextSize(16);
	    
	    View.OnTouchListener  onTouchListener = new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				// Touch down recolours only the label of the row. The size check guards against a
				// tag index that has no label.
				int index = (Integer)view.getTag();
				if (filterLbls.size() > index) {
					TextView tv = filterLbls.get(index);
					tv.setTextColor(getActivity().getResources().getColor(R.color.btnColor));
				}
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				int index = (Integer)view.getTag();
				if (filterLbls.size() > index) {
					TextView tv = filterLbls.get(index);
					tv.setTextColor(Color.WHITE);
					ImageView iv = (ImageView)parentView.findViewById(R.id.memberfilterListIV);

					// Maps the touched row back to a filter type, repeating the customer-label
					// test used when the rows were built. For example, with no customer label,
					// index 2 selects DISTRIBUTOR. The toolbar icon is changed to match the
					// choice.
					if (index == 0) {
						iv.setImageResource(R.drawable.member_all);
						filterByType = Types.MemberFilterType.ALL;
					}
					else if (index == 1) {
						iv.setImageResource(R.drawable.member_prospect);
						filterByType = Types.MemberFilterType.PROSPECT;
					}
					else if (getString(R.string.CUSTOMER2_LBL_TAG).length() > 0 && index == 2) {
						iv.setImageResource(R.drawable.member_customer);
						filterByType = Types.MemberFilterType.CUSTOMER;
					}
					else if ((getString(R.string.CUSTOMER2_LBL_TAG).length() > 0 && index == 3) ||
							 (getString(R.string.CUSTOMER2_LBL_TAG).length() == 0 && index == 2)) {
						iv.setImageResource(R.drawable.member_rep);
						filterByType = Types.MemberFilterType.DISTRIBUTOR;
					}
				
					// The dialog is dismissed before the list is refilled with the new role
					// filter.
					dialog.dismiss();
					applyFilter();
				}
				return true;
			}
	     };
		
		LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.listSearchByLL);
		
		// The row's icon and label both carry the row index as their tag and share one listener,
		// so touching either selects that row.
		for (int index=0; index < itemLbls.size(); index++) {
			LinearLayout rowLl = new LinearLayout(getActivity());
			rowLl.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams paramsRowLL = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT,
				    LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsRowLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 0, Lib.convertDpToPixel(getActivity(), 10));

			
			ImageView iv = new ImageView(getActivity());
			iv.setImageResource(itemDrawables.get(index));
			iv.setTag(index);
		    iv.setOnTouchListener(onTouchListener);
			rowLl.addView(iv);

			TextView tv2 = new TextView(getActivity());
			filterLbls.add(tv2);
			LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT,
				    LinearLayout.LayoutParams.WRAP_CONTENT);
		    paramsLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 0, 0);
		    tv2.setTypeface(font, Typeface.NORMAL);
		    tv2.setTextSize(16);
		    tv2.setTextColor(getResources().getColor(R.color.appDialogColorTextColor));
			tv2.setText(itemLbls.get(index));
			tv2.setTag(index);
			tv2.setClickable(true);
		    tv2.setOnTouchListener(onTouchListener);
			
			rowLl.addView(tv2, paramsLL);
			ll.addView(rowLl, paramsRowLL);
		}
		
		dialog.show();
	}
	
	
	/**
	 * Rebuilds filteredMemberList in two passes: a name match against the search text, then a role
	 * match. It then creates the adapter on first use or notifies the existing one, and shows the
	 * empty message when nothing remains.
	 */
	public void applyFilter() {		
		filteredMemberList.clear();
		
		TextView emptyText = (TextView)parentView.findViewById(R.id.emptyListTV);
		emptyText.setVisibility(View.INVISIBLE);
		
		//filter by name
		EditText et = (EditText)parentView.findViewById(R.id.membersearchListET);
		// The search text is trimmed and upper-cased, and each member's "first last" name is
		// upper-cased, so matching ignores case and finds the text anywhere in the name. For
		// example, "jane d" becomes "JANE D" and matches "Jane Doe". A member with only a last
		// name is tested as " Doe".
		String searchText = et.getText().toString().trim().toUpperCase();

		if (searchText.length() > 0) {
			for (MemberItem member : memberList) {
				String name = "";
				if (member.firstName != null) {
					name = member.firstName;
				}
				if (member.lastName != null) {
					name += " " + member.lastName;
				}
				if (name.toUpperCase().contains(searchText)) {
					filteredMemberList.add(member);
				}
			}
		}
		else {
			filteredMemberList.addAll(memberList);
		}
		
		//filter by type
		if (filterByType != Types.MemberFilterType.ALL) {
			// Members that fail the role test are collected first and removed after the loop,
			// because removing from filteredMemberList while iterating over it would throw. The
			// DISTRIBUTOR choice keeps both distributor role values.
			ArrayList<MemberItem> removeList = new ArrayList<MemberItem>();
			for (MemberItem member : filteredMemberList) {
				switch (filterByType) {
					case PROSPECT:
						if (member.role != Types.RoleType.PROSPECT.getValue()) {
							removeList.add(member);
						}
						break;
					case CUSTOMER:
						if (member.role != Types.RoleType.CUSTOMER.getValue()) {
							removeList.add(member);
						}
						break;
					case DISTRIBUTOR:
					case DISTRIBUTOR2:
						if (member.role != Types.RoleType.DISTRIBUTOR.getValue() && 
							member.role != Types.RoleType.DISTRIBUTOR2.getValue()) {
							removeList.add(member);
						}
						break;
					default:
						break;
				}
			}
			filteredMemberList.removeAll(removeList);
		}
		
	    // The adapter is created only once; later calls just notify it. MemberListAdapter receives
	    // the fragment itself.
	    mMemberAdapter = (ArrayAdapter<MemberItem>)getListAdapter();
	    if (mMemberAdapter == null) {
	        mMemberAdapter = new MemberListAdapter(this);
	        setListAdapter(mMemberAdapter);
	        getListView().setScrollingCacheEnabled(false);
	    }
	    else {
	    	mMemberAdapter.notifyDataSetChanged();
	    }
	    
	    if (filteredMemberList.size() == 0) {
	 		emptyText.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * Opens a member's detail view. readOnly inflates the view layout; otherwise the edit layout
	 * is inflated and stacked over the read view already shown. Fields, spinners, the reminder row
	 * and the notes are filled, and the buttons are wired. A history request is then sent, and its
	 * reply adds rows into whichever view memberDetailView holds when it arrives.
	 */
	public void viewMemberDetail(final MemberItem member, final boolean readOnly) {
	     Globals.currentActivity.analyticLog("MEM detail");
		 detailMember = member;

		LayoutInflater inflater = getActivity().getLayoutInflater();
		RelativeLayout subMainRL = (RelativeLayout)parentView.findViewById(R.id.memberViewSubMainList2RL);
		if (readOnly) {
			memberDetailView = inflater.inflate(R.layout.viewmember_view, null);
			memberDetailViewView = memberDetailView;
		}
		else {
			memberDetailView = inflater.inflate(R.layout.viewmember_edit, null);
			memberDetailViewEdit = memberDetailView;
		}
		setHelpButton(memberDetailView);
		ImageView buttonHelp = (ImageView)memberDetailView.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button)memberDetailView.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			if (readOnly) {
				// The help controls carry a help topic integer as their tag, with a different
				// topic for the view and edit layouts.
				buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_MEMBER_VIEW));
				buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_MEMBER_VIEW));
			}
			else {
				buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_MEMBER_EDIT));
				buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_MEMBER_EDIT));
			}
		}
		
        subMainRL.addView(memberDetailView);
        
        View header1 = memberDetailView.findViewById(R.id.memberDetailSendheader);
	    RelativeLayout header2 = (RelativeLayout)memberDetailView.findViewById(R.id.memberDetailToolbarRL);
	    if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
	    	header1.setBackgroundResource(R.drawable.toolbar);
	    	header2.setBackgroundResource(R.drawable.toolbar);
	    }
	    
	    Button btn = (Button)memberDetailView.findViewById(R.id.memberSendButtonSave);
	    // In read mode the Save button becomes Edit and opens the edit view for the same member on
	    // top. In edit mode it saves, and removes the edit layer only when sendMemberModifyMsg
	    // returns true, so a failed validation leaves the user on the form.
	    if (readOnly) {
	    	btn.setText(R.string.EDIT_LBL_TAG);
	    	btn.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View view, MotionEvent event) {
			    	btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
					return true;
				}
				
				@Override
				public boolean onOneTouchUp(View view, MotionEvent event) {
			    	btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
					viewMemberDetail(member, false);
					return true;
				}
		     });
		}
	    else {
	    	btn.setText(R.string.SAVE_LBL_TAG);
	    	btn.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View view, MotionEvent event) {
			    	btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
					return true;
				}
				
				@Override
				public boolean onOneTouchUp(View view, MotionEvent event) {
			    	btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
					if (sendMemberModifyMsg()) {
						RelativeLayout subMainRL = (RelativeLayout)parentView.findViewById(R.id.memberViewSubMainList2RL);
				        subMainRL.removeView(memberDetailViewEdit);
				        memberDetailViewEdit = null;
				        memberDetailView = memberDetailViewView;
					}
					return true;
				}
		     });
	    	Button backBtn = (Button)memberDetailView.findViewById(R.id.memberDetailButtonCancel);
	    	backBtn.setText(R.string.CANCEL_LBL_TAG);
	    }

		// The read view's dates use month-first order when the default locale is US, and day-first
		// otherwise. Both formats use US symbols, so AM and PM stay in English.
		SimpleDateFormat mdyFormat = null;
	    if (Locale.getDefault().toString().equals(Locale.US.toString())) {
			mdyFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm a", Locale.US); 
	    }
	    else {
	    	mdyFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US); 
	    }
	    
	    EditText et = (EditText)memberDetailView.findViewById(R.id.firstNameTEId);
		et.setText(member.firstName);
	    // Read-only fields are made non-focusable with a transparent background, so they show as
	    // plain text and raise no keyboard.
	    if (readOnly) {
			et.setFocusable(false);
			et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	    }

		EditText et2 = (EditText)memberDetailView.findViewById(R.id.lastTEId);
		et2.setText(member.lastName);
	    if (readOnly) {
			et2.setFocusable(false);
			et2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	    }
	    
		// This field is the same roleTEId view as etType below, whose text is set again there to
		// cover both distributor values and to fall back to prospect.
		et2 = (EditText)memberDetailView.findViewById(R.id.roleTEId);
		if (member.role == Types.RoleType.PROSPECT.getValue()) {
			et2.setText(getString(R.string.MEMBER_PROSPECT_LBL_TAG));
		}
		else if (member.role == Types.RoleType.CUSTOMER.getValue()) {
			et2.setText(getString(R.string.CUSTOMER_LBL_TAG));
		}
		else if (member.role == Types.RoleType.DISTRIBUTOR.getValue()) {
			et2.setText(getString(R.string.DISTRIBUTOR_LBL_TAG));
		}
	    if (readOnly) {
			et2.setFocusable(false);
			et2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	     }

	    et2 = (EditText)memberDetailView.findViewById(R.id.joinDateTEId);
	    // The join date is read-only in both modes, since the edit form never sends it.
	    et2.setText(mdyFormat.format(member.joinDate.getTime()));
		et2.setFocusable(false);
		et2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
	    // The phone and email fields are filled only when the value is non-null, and are turned
	    // into dial and mail links only in read mode.
	    if (member.telephone != null) {
		    et2 = (EditText)memberDetailView.findViewById(R.id.telephoneTEId);
		    if (readOnly) {
				et2.setFocusable(false);
				et2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		    }
		    et2.setText(member.telephone);
		    if (readOnly) {
		    	Linkify.addLinks(et2, Linkify.PHONE_NUMBERS);
		    }
	    }
	    
	    if (member.email != null) {
	    	et2 = (EditText)memberDetailView.findViewById(R.id.emailTEId);
		    if (readOnly) {
				et2.setFocusable(false);
				et2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		    }
	    	et2.setText(member.email);
		    if (readOnly) {
		    	Linkify.addLinks(et2, Linkify.EMAIL_ADDRESSES);
		    }
	    }

	    TableRow languageTR = (TableRow)memberDetailView.findViewById(R.id.languageTRId);
        Spinner spinLanguage = (Spinner)memberDetailView.findViewById(R.id.languageSId);
        Spinner spinType = (Spinner)memberDetailView.findViewById(R.id.roleSId);
        EditText etType = (EditText)memberDetailView.findViewById(R.id.roleTEId);
     	TextView tvLanguage = (TextView) memberDetailView.findViewById(R.id.tv_language);
        TextView tvLanguageSp = (TextView) memberDetailView.findViewById(R.id.languageTV);
        TableRow countryTR = (TableRow)memberDetailView.findViewById(R.id.countryTRId);
        Spinner spinCountry = (Spinner)memberDetailView.findViewById(R.id.viewMemberCountrySId);
     	TextView tvCountry = (TextView) memberDetailView.findViewById(R.id.tv_country);
        TextView tvCountrySp = (TextView) memberDetailView.findViewById(R.id.countryTV);
        
        // With memberAllowEditType equal to 1, the role spinner is filled with the three role
        // labels and preselected by label, with both distributor values mapped to the distributor
        // label. In read mode the spinner is hidden and the text field shown instead. Any other
        // value shows only the non-editable text.
        if (memberAllowEditType == 1) {
            String[] typeStrings = new String[3];
            typeStrings[0] = getString(R.string.MEMBER_PROSPECT_LBL_TAG);
            typeStrings[1] = getString(R.string.CUSTOMER_LBL_TAG);
            typeStrings[2] = getString(R.string.DISTRIBUTOR_LBL_TAG);

            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, typeStrings);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinType.setAdapter(typeAdapter);
            
            String compareValue;
            if (member.role == Types.RoleType.DISTRIBUTOR.getValue() ||
            	member.role == Types.RoleType.DISTRIBUTOR2.getValue()) {
            	compareValue = getString(R.string.DISTRIBUTOR_LBL_TAG);
            }
            else if (member.role == Types.RoleType.CUSTOMER.getValue()) {
            	compareValue = getString(R.string.CUSTOMER_LBL_TAG);
            }
            else {
            	compareValue = getString(R.string.MEMBER_PROSPECT_LBL_TAG);
            }
            int spinnerPostion = typeAdapter.getPosition(compareValue);
            spinType.setSelection(spinnerPostion);
            
            if (readOnly) {
                spinType.setFocusable(false);
                spinType.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                etType.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                spinType.setVisibility(View.INVISIBLE);
                etType.setVisibility(View.VISIBLE);
            }
        }
        else {
            spinType.setVisibility(View.INVISIBLE);
            etType.setVisibility(View.VISIBLE);
            etType.setFocusable(false);
            etType.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        

        if (member.role == Types.RoleType.DISTRIBUTOR.getValue() ||
            member.role == Types.RoleType.DISTRIBUTOR2.getValue()) {
        	etType.setText(getString(R.string.DISTRIBUTOR_LBL_TAG));
        }
        else if (member.role == Types.RoleType.CUSTOMER.getValue()) {
        	etType.setText(getString(R.string.CUSTOMER_LBL_TAG));
        }
        else {
        	etType.setText(getString(R.string.MEMBER_PROSPECT_LBL_TAG));
        }

	  	// The language row appears only when the reply carried a language table. The member's
	  	// abbreviation is turned into a name to preselect the spinner. In read mode the spinner is
	  	// hidden and the name shown as text. A member with no language leaves the spinner without
	  	// an adapter.
	  	if (languages != null) {
	  		languageTR.setVisibility(View.VISIBLE);

			List<String> languageNames = getLanguages();
			mLanguageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, languageNames);
			mLanguageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			if (member.language != null) {
		        String language = getLanguageFromAbbr(member.language);
		        if (spinLanguage != null) {
		            spinLanguage.setAdapter(mLanguageAdapter);
			        int spinnerPosition = mLanguageAdapter.getPosition(language);
			        spinLanguage.setSelection(spinnerPosition);
		        }
		        if (readOnly) {
		        	spinLanguage.setFocusable(false);
		        	spinLanguage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		        	spinLanguage.setVisibility(View.INVISIBLE);
		        	tvLanguageSp.setText(language);
		        }
			}
	  	}
		else {
	        spinLanguage.setVisibility(View.GONE);
	        tvLanguage.setVisibility(View.GONE);
        	languageTR.setVisibility(View.GONE);
        	tvLanguageSp.setVisibility(View.GONE);
		}

	  	// The country row works like the language row: the member's abbreviation is turned into a
	  	// display name, which selects the spinner entry or, in read mode, fills the text view.
	  	if (countries != null) {
            countryTR.setVisibility(View.VISIBLE);
            
            List<String> countryNames = getCountries();
            mCountryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
            mCountryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (member.country != null) {
		        String country = getCountryFromAbbr(member.country);
		        if (spinCountry != null) {
		            spinCountry.setAdapter(mCountryAdapter);
		            int spinnerPosition = mCountryAdapter.getPosition(country);
		            spinCountry.setSelection(spinnerPosition);
		        }
		        if (readOnly) {
		        	spinCountry.setFocusable(false);
		        	spinCountry.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		        	spinCountry.setVisibility(View.INVISIBLE);
		        	tvCountrySp.setText(country);
		        }
            }
	  	}
		else {
			spinCountry.setVisibility(View.GONE);
	        tvCountry.setVisibility(View.GONE);
        	countryTR.setVisibility(View.GONE);
        	tvCountrySp.setVisibility(View.GONE);
		}
	  	
	    
	    // The reminder row is shown only when reminders are enabled and the member is a prospect;
	    // otherwise it is hidden.
	    if (remindersEnabled) {
		    if (member.role == Types.RoleType.PROSPECT.getValue()) {
			    et2 = (EditText)memberDetailView.findViewById(R.id.reminderTEId);
			    if (readOnly) {
					et2.setFocusable(false);
					et2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			    }
			    else {
					// In edit mode the field is clickable but not focusable, so a tap opens the
					// slider instead of the keyboard.
					et2.setFocusable(false);
					et2.setClickable(true);
					et2.setOnClickListener(new OnOneClickListener() {
						@Override
						public void onOneClick(View v) {
							EditText et = (EditText)memberDetailView.findViewById(R.id.reminderTEId);
							Calendar cal = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat();
							sdf.applyPattern("MM-dd-yyyy hh:mm a");
							try {
								// An empty or unparsable field leaves cal at the current time, so
								// the slider opens at now. A copy is kept in
								// dateTimeSliderOrigDate for reopening after a past pick.
								cal.setTime(sdf.parse(et.getText().toString()));
							}catch (ParseException e) {
							}
							dateTimeSliderOrigDate = Calendar.getInstance();
							dateTimeSliderOrigDate.setTime(cal.getTime());
							showDateTimeSliderDialog(cal);
						}
					});
			    }
			    
			    if (member.reminderScheduleDateTime != null) {
			    	// Read mode uses the locale-chosen format. Edit mode always uses the fixed
			    	// month-first pattern, because sendMemberModifyMsg and the slider both parse
			    	// and write that pattern.
			    	et2.setText((readOnly ? mdyFormat : new SimpleDateFormat("MM-dd-yyyy hh:mm a")).format(member.reminderScheduleDateTime.getTime()));
			    }
			    else {
			    	et2.setText("");
			    }
		    }
		    else {
			    TableRow tr = (TableRow)memberDetailView.findViewById(R.id.reminderRowId);
			    tr.setVisibility(View.GONE);
		    }
	    }
	    else {
		    TableRow tr = (TableRow)memberDetailView.findViewById(R.id.reminderRowId);
		    tr.setVisibility(View.GONE);
	    }
	    
	    // Tapping the notes field opens the full notes editor. Both the field text and this
	    // listener are set only when the member has notes.
	    if (member.notes != null) {
		    EditText et4 = (EditText)memberDetailView.findViewById(R.id.notesTEId);
			et4.setText(member.notes);
			et4.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v) {
					viewEditNotes(member);
				}
			});
	    }
	    
	    if (!readOnly) {
			// Wires the keyboard toolbar of the edit view: Next moves through fields, and Close
			// hides the keyboard.
			Button b = (Button)memberDetailViewEdit.findViewById(R.id.memberSendkeyboardtoolbarRightEntryB);
		    if (b != null) {
			    b.setOnClickListener(new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						keyboardToolbarEntryNextCB(v);
					}
			    });
		    }
		    
			Button b1 = (Button)memberDetailViewEdit.findViewById(R.id.memberSendkeyboardToolbarLeftEntryB);
		    if (b1 != null) {
			    b1.setOnClickListener(new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						keyboardToolbarEntryCloseCB(v);
					}
			    });
		    }
	    }
	    
	    Button backBtn = (Button)memberDetailView.findViewById(R.id.memberDetailButtonCancel);
	    // In read mode Cancel closes the detail view completely and clears detailMember. In edit
	    // mode it drops only the edit layer and points memberDetailView back at the read view
	    // still underneath.
	    backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
		    	backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
		    	backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
		    	RelativeLayout subMainRL = (RelativeLayout)parentView.findViewById(R.id.memberViewSubMainList2RL);
		        if (readOnly) {
		        	detailMember = null;
		            subMainRL.removeView(memberDetailViewView); 
		            memberDetailViewView = null; 
		            memberDetailView = null;
		        }
		        else {
		            subMainRL.removeView(memberDetailViewEdit); 
		            memberDetailViewEdit = null; 
		            memberDetailView = memberDetailViewView;
		        }
				return true;
			}
	     });
	    
	    // The right toolbar button opens the notes editor for this member in either mode.
	    editNotesBtn = (Button)memberDetailView.findViewById(R.id.memberDetailButtonRight);
	    editNotesBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
		    	editNotesBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
		    	editNotesBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				viewEditNotes(member);
				return true;
			}
	     });
	    
	    //add fields that need done editing button
        if (!readOnly) {
		    // The list order is the Next order: first name, last name, role, telephone, email.
		    // Each field records itself in fieldInFocus when it gains focus.
		    fields = new ArrayList<EditText>();
		    fields.add((EditText)memberDetailViewEdit.findViewById(R.id.firstNameTEId));
		    fields.add((EditText)memberDetailViewEdit.findViewById(R.id.lastTEId));
		    fields.add((EditText)memberDetailViewEdit.findViewById(R.id.roleTEId));
		    fields.add((EditText)memberDetailViewEdit.findViewById(R.id.telephoneTEId));
		    fields.add((EditText)memberDetailViewEdit.findViewById(R.id.emailTEId));
			   
		    for (final EditText et3 : fields) {
				et3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							fieldInFocus = (EditText)v;
						}
					}
				});
		    }
        }
		
    	// Each opening of a detail view, including the edit view, sends its own history request.
    	MemberHistoryMessage.send(member.memberId);
    }
	
	/**
	 * A new slider dialog is made on each call and stored, so the extra button can dismiss the one
	 * on screen.
	 */
	public void showDateTimeSliderDialog(Calendar cal) {
		dateTimeSliderDialog = new DateTimeSlider(getActivity(), mDateTimeSetListener, cal,
				getActivity().getString(R.string.CANCEL_LBL_TAG), mExtraButtonListener);
		dateTimeSliderDialog.show();
	}
	
	/**
	 * Adds the notes editor inside the current detail view. editNotesView is looked up only after
	 * the add, since its container is part of the inflated notes layout. Done saves through
	 * editNotesDone with onBackBtn false, then clears editNotesView so Back no longer targets the
	 * overlay. Keyboard errors are ignored because a device may have no soft keyboard.
	 */
	public void viewEditNotes(final MemberItem member) {
	  	LayoutInflater inflater = getActivity().getLayoutInflater();
	  	RelativeLayout memberDetailRL = (RelativeLayout)memberDetailView.findViewById(R.id.memeberDetailParentRL);
		View memberDetailNotesView = inflater.inflate(R.layout.viewmembernotes, null);
		memberDetailRL.addView(memberDetailNotesView);
		setHelpButton(memberDetailNotesView);
		editNotesView = (RelativeLayout)memberDetailView.findViewById(R.id.memeberDetailNotesParentRL);
		
		Button editNotesDoneBtn = (Button)memberDetailNotesView.findViewById(R.id.memberDetailNotesButtonDone);
		editNotesDoneBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				editNotesDoneBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				editNotesDoneBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				editNotesDone(detailMember, false);
				editNotesView = null;
				return true;
			}
	     });
		
		if (member.notes != null) {
			EditText et = (EditText)memberDetailNotesView.findViewById(R.id.memberDetailNotesTEId);
			et.setText(member.notes);
			et.requestFocus();
		}
		
	  	try {
	  		Lib.toggleSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
	  	}
	  	catch (Exception e) {  //in case there's no soft keyboard for hiding
	  	}
	}

	/**
	 * Removes the notes overlay, copies its text into member.notes and sends the note when both
	 * the member and the overlay exist. Only the Done path shows the progress indicator; the Back
	 * path sends silently. The notes field is then refreshed in both detail layers, so the new
	 * text shows whichever one is visible.
	 */
	public void editNotesDone(MemberItem member, Boolean onBackBtn) {
	  	RelativeLayout memberDetailRL = (RelativeLayout)memberDetailView.findViewById(R.id.memeberDetailParentRL);
	  	RelativeLayout memberDetailNotesRL = (RelativeLayout)memberDetailView.findViewById(R.id.memeberDetailNotesParentRL);
	  	if (memberDetailRL != null && memberDetailNotesRL != null) {
	  		memberDetailRL.removeView(memberDetailNotesRL);
	  	}
		
	  	if (member != null && memberDetailNotesRL != null) {
			EditText et = (EditText)memberDetailNotesRL.findViewById(R.id.memberDetailNotesTEId);
			if (et != null) {
				member.notes = et.getText().toString();
			}
	    	if (onBackBtn == false) {
				Lib.ShowProgress(getActivity());
			}
			MemberNoteMessage.send(member);
	  	}

		try {
	  		Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
	  	}
	  	catch (Exception e) {  //in case there's no soft keyboard for hiding
	  	}
		
	  	//update notes
	  	if (memberDetailViewEdit != null) {
			EditText et = (EditText)memberDetailViewEdit.findViewById(R.id.notesTEId);
			et.setText(member.notes);
		}
	  	if (memberDetailViewView != null) {
			EditText et = (EditText)memberDetailViewView.findViewById(R.id.notesTEId);
			et.setText(member.notes);
		}
	}
	
	public void keyboardToolbarEntryCloseCB(View view) {
		// Does nothing until some edit field has gained focus.
		if (fieldInFocus != null) {
			Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
		}
	}
	
	/**
	 * Finds fieldInFocus in fields and focuses the next one, or closes the keyboard after the
	 * last. For example, with focus on telephone at index 3, email gets focus, and from email at
	 * index 4 the keyboard closes. If fieldInFocus is not in the list, nothing happens.
	 */
	public void keyboardToolbarEntryNextCB(View view) {
	    int index = 0;
	    for (final EditText et : fields) {
	    	if (et == fieldInFocus) {
	    		if (index+1 < fields.size()) {
		    		EditText newEt = fields.get(index+1);
		    		newEt.requestFocus();
	    		}
	    		else {
	    			keyboardToolbarEntryCloseCB(null);
	    		}
	    		break;
	    	}
	    	index++;
	    }
	}

	public void keyboardToolbarSearchSearchCB(View v) {
		performSearch();
	}
	
	public void keyboardToolbarSearchCloseCB(View v) {
		cancelSearch();
	}
	
	
	void sendInvitation() {
		// Sharing is refused only when the resource flag is set, the app runs as a prospect, and
		// the server reported no profile. The OK button then leaves this screen through backBtnCB
		// and opens ProfileView.
		if (getResources().getBoolean(R.bool.Member_Prospect_Cant_Share) && Globals.appMode == Types.RoleType.PROSPECT &&
			profileExists == false) {
			Lib.ShowAlertDialog(getActivity(), "", getString(R.string.PROSPECT_CANT_SHARE_MSG_TAG), 
					getString(R.string.OK_LBL_TAG), getString(R.string.CANCEL_LBL_TAG), 
		        	new OnOneClickListener() {
						@Override
						public void onOneClick(View v) {
			        		MemberListView.this.backBtnCB();
							Fragment newFragment = new ProfileView();
							FragmentUtil.add(newFragment);
							Dialog dialog = (Dialog)v.getTag();
		                    dialog.cancel();
						}
		            },
					new OnOneClickListener() {
						@Override
						public void onOneClick(View v) {
							Dialog dialog = (Dialog)v.getTag();
		                    dialog.cancel();
						}
		            });
		}
		else {
	    	// Otherwise SendView receives the reminder flag, the member send type, the full member
	    	// list, and, when present, the language and country tables with the default language
	    	// and the invitation hint text.
	    	Bundle b = new Bundle();
	    	if (b != null) {
			    b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
			    b.putInt("memberTemplateViewType", Types.SendType.MEMBER.getValue());
			    b.putSerializable("memberSendMembers", memberList);
			    if (languages != null) {
			    	b.putSerializable("Languages", languages);
			    	b.putSerializable("DefaultLanguage", defaultLanguage);
			    }
			    if (countries != null) {
			    	b.putSerializable("Countries", countries);
			    }
				b.putString("InvitationInfoStr", Globals.currentActivity.getString(R.string.ADD_PROSPECT_ENTER_PROSPECT_MSG_TAG));
	    	}
			Fragment newFragment = new SendView();
			newFragment.setArguments(b);
			FragmentUtil.add(newFragment);
		}
	}
	
	/**
	 * Reads the edit form into detailMember and sends it. Language, country and role are written
	 * before validation runs, while names, contact details and the reminder are written only after
	 * errorsExist passes. On success it updates the read view's fields from the typed values, so
	 * the change shows without a reload, and returns true so the caller removes the edit layer.
	 */
	boolean sendMemberModifyMsg() {
		EditText et = (EditText)memberDetailViewEdit.findViewById(R.id.firstNameTEId);
		String firstName = et.getText().toString().trim();
		EditText et2 = (EditText)memberDetailViewEdit.findViewById(R.id.lastTEId);
		String lastName = et2.getText().toString().trim();
		EditText et3 = (EditText)memberDetailViewEdit.findViewById(R.id.roleTEId);
		String role = et3.getText().toString().trim();
		EditText et4 = (EditText)memberDetailViewEdit.findViewById(R.id.emailTEId);
		String eMail = et4.getText().toString().trim();
		EditText et5 = (EditText)memberDetailViewEdit.findViewById(R.id.telephoneTEId);
		String telephone = et5.getText().toString().trim();
		EditText et6 = (EditText)memberDetailViewEdit.findViewById(R.id.reminderTEId);
		String reminderDate = et6.getText().toString().trim();
        Spinner languageS = (Spinner)memberDetailViewEdit.findViewById(R.id.languageSId);

		String language;
  		if (languageS.getSelectedItem() != null &&
  			languageS.getSelectedItem().toString() != null) {
  			language = languageS.getSelectedItem().toString();
  		}
  		else {
    		// With no language selected, the default language name is used and then turned into an
    		// abbreviation.
    		language = getLanguageDefault().getString();
  		}
	  	if (language != null) {
			detailMember.language = getAbbrForLanguage(language);
	  	}
	  	
        Spinner countryS = (Spinner)memberDetailViewEdit.findViewById(R.id.viewMemberCountrySId);

		String country;
  		if (countryS.getSelectedItem() != null &&
  			countryS.getSelectedItem().toString() != null) {
  			country = countryS.getSelectedItem().toString();
  		}
  		else {
	   		// With no country selected the name is empty, so getAbbrForCountry yields "US" unless
	   		// a country has an empty name.
	   		country = "";
  		}
	  	if (country != null) {
			detailMember.country = getAbbrForCountry(country);
	  	}
	  	
	  	//allow changing type
	  	if (memberAllowEditType == 1) {
	        Spinner typeS = (Spinner)memberDetailViewEdit.findViewById(R.id.roleSId);
	        String type = typeS.getSelectedItem().toString();
	        if (type.equals(getString(R.string.MEMBER_PROSPECT_LBL_TAG))) {
	        	detailMember.role = Types.RoleType.PROSPECT.getValue();
	        }
	        else if (type.equals(getString(R.string.CUSTOMER_LBL_TAG))) {
	        	detailMember.role = Types.RoleType.CUSTOMER.getValue();
	        }
	        else if (type.equals(getString(R.string.DISTRIBUTOR_LBL_TAG))) {
	        	detailMember.role = Types.RoleType.DISTRIBUTOR.getValue();
	        }
	        role = type;
		}
		
		if (!errorsExist(firstName, lastName, eMail, telephone)) {
			detailMember.firstName = new String(firstName);
			detailMember.lastName = new String(lastName);
			detailMember.email = new String(eMail);
			detailMember.telephone = new String(telephone);

			// The reminder is kept only when reminders are enabled and the field parses with the
			// fixed pattern. An empty or unparsable field clears it to null.
			if (remindersEnabled && reminderDate.length() > 0) {
				detailMember.reminderScheduleDateTime = null;
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
				try {
					cal.setTime(format.parse(reminderDate));
					detailMember.reminderScheduleDateTime = cal;
				}catch (ParseException e) {
					detailMember.reminderScheduleDateTime = null;
				}
				
			}
			else {
				detailMember.reminderScheduleDateTime = null;
			}
			//send change to server
			Lib.ShowProgress(getActivity());
			MemberModifyMessage.send(detailMember);
			
			//close keyboard
		  	try {
				Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
		  	}
		  	catch (Exception e) {  //in case there's no soft keyboard for hiding
		  	}
		  	
		    //modify view
			EditText et7 = (EditText)memberDetailViewView.findViewById(R.id.firstNameTEId);
			et7.setText(firstName);
			et2 = (EditText)memberDetailViewView.findViewById(R.id.lastTEId);
			et2.setText(lastName);
			et2 = (EditText)memberDetailViewView.findViewById(R.id.roleTEId);
			et2.setText(role);
			et2 = (EditText)memberDetailViewView.findViewById(R.id.emailTEId);
			et2.setText(eMail);
			et2 = (EditText)memberDetailViewView.findViewById(R.id.telephoneTEId);
			et2.setText(telephone);
			et2 = (EditText)memberDetailViewView.findViewById(R.id.reminderTEId);
		    et2.setText(reminderDate);
		    TextView tv = (TextView) memberDetailViewView.findViewById(R.id.languageTV);
		    tv.setText(language);
			TextView tv2 = (TextView) memberDetailViewView.findViewById(R.id.countryTV);
		    tv2.setText(country);
		    return true;
		}
		return false;
	}
		
	/**
	 * Gathers every problem into one message and shows a single alert. The rules are: first and
	 * last names of 1 to 16 characters, at least one of email or telephone, and an email of at
	 * most 128 characters that passes Lib.IsEmailValid. For example, a 17-character first name and
	 * an empty email and phone give two messages in one alert. A telephone value is not checked.
	 */
	Boolean errorsExist(String firstName, String lastName, String eMail, String telephone) {
		Boolean retValue = false;
		String errorStr = "";

		if (firstName == null || firstName.length() == 0) {
        	errorStr += getString(R.string.FIRST_NAME_LBL_TAG) + " " + getString(R.string.ADD_HELPER_DIST_ID_REQUIRED_TAG) + " ";
        	retValue = true;
		}
	    if (firstName.length() > 16) {
        	errorStr += getString(R.string.FIRST_NAME_LBL_TAG) + " " + getString(R.string.SEND_INVIATION_FIRST_NAME_TOO_LONG_TAG) + " ";
			retValue = true;
	    }

		if (lastName == null || lastName.length() == 0) {
        	errorStr += getString(R.string.LAST_NAME_LBL_TAG) + " " + getString(R.string.NEW_EVENT_TITLE_REQUIRED_TAG) + " ";
			retValue = true;
		}
	    if (lastName.length() > 16) {
        	errorStr += getString(R.string.LAST_NAME_LBL_TAG) + " " + getString(R.string.SEND_INVIATION_LAST_NAME_TOO_LONG_TAG) + " ";
        	retValue = true;
	    }
	    
	    if ((eMail == null || eMail.length() == 0) &&
	    	(telephone == null || telephone.length() == 0)) {
        	errorStr += getString(R.string.SEND_INVIATION_EMAIL_OR_PHONE_REQUIRED_TAG) + " ";
			retValue = true;
	    }
	    else {
		    if (eMail.length() > 0) {
		    	if (eMail.length() > 128) {
		        	errorStr += getString(R.string.EMAIL_LBL_TAG) + " " + getString(R.string.SEND_INVIATION_EMAIL_TOO_LONG_TAG) + " ";
		        	retValue = true;
		    	}
		    	if (Lib.IsEmailValid(eMail) == false) {
		    		errorStr += eMail + " " + getString(R.string.SEND_INVIATION_EMAIL_INVALID_TAG) + " ";
		    		retValue = true;
		    	}
		    }
		    if (telephone.length() > 0) {
		    }
	    }
	    
	 	if (retValue == true) {
	 		Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.INVITE_MSG_ERROR_MSG_TAG), errorStr, getString(R.string.OK_LBL_TAG));
		}
	    
		return retValue;
	}

	/**
	 * Dispatches a parsed server reply. MemberAllowEditType is taken from any reply that has it. A
	 * missing Status shows a network error and stops. Status 1 goes to the branch for the message
	 * type. Any other status shows the reply's Text, or the default network error when there is
	 * none.
	 */
	private void handleMsg(int msgType, JSONObject responseObj) {
    	Log.i("MemJson", responseObj.toString());
    	
        if (responseObj != null) {
	        try {
	  	        memberAllowEditType = responseObj.getInt("MemberAllowEditType");
	        }
	        catch (JSONException e) {
	        }

	        int status = 0;
	        String text = null;
	        try {
	        	status = responseObj.getInt("Status");
	        }
	        catch (JSONException e) {
	       	 	 Lib.ShowSimpleAlertDialog(
	       	    			getActivity(), 
	       	    			getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), 
	       	    			getActivity().getString(R.string.NETWORK_ERROR_MSG_TAG), 
	       	    			getActivity().getString(R.string.OK_LBL_TAG));

	       	    return;
	        }

	        try {
	            text = responseObj.getString("Text");
	        }
	        catch (JSONException e) {
	        	text = null;
	        }

	        // Member list rows are appended to memberList without clearing it first, and each
	        // field is set only when it is present and not JSON null.
	        if (status == 1) {
	           	if (msgType == Constants.MsgTypeMemberList) {
	           		//read members prospects
	      	 		JSONArray array = null;
					try {
						array = responseObj.getJSONArray("Members");
		           		
	           		    for(int i=0;i<array.length();i++) {
	           		        JSONObject row = array.getJSONObject(i);
		           		    
	           		    	MemberItem memberListItem = new MemberItem();
	           		        memberList.add(memberListItem);
	           		        
	           		        if (row.isNull("MemberId") == false) {
			           		    memberListItem.memberId = row.getInt("MemberId");
	           		        }
	           		        if (row.isNull("FirstName") == false) {
			           		    memberListItem.firstName = row.getString("FirstName");
	           		        }
	           		        if (row.isNull("LastName") == false) {
			           		    memberListItem.lastName = row.getString("LastName");
	           		        }
	           		        if (row.isNull("Role") == false) {
			           		    memberListItem.role = row.getInt("Role");
	           		        }
	           		        if (row.isNull("Interests") == false) {
	           		        	memberListItem.interestTypes = new ArrayList<String>();
	           		        	JSONArray interests = row.getJSONArray("Interests");
	           		    		for (int j=0; j < interests.length(); j++) {
		 	           		    	String interestStr  = interests.getString(j);
		 	           		    	memberListItem.interestTypes.add(interestStr);
	           		    		}
	           		        }
	           		        if (row.isNull("JoinDate") == false) {
			           		    memberListItem.joinDate = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("JoinDate")));
	           		        }
	           		        
	           		        // The history summary is the local date and time of the last history
	           		        // entry followed by its text. The literal "0000-00-00 00:00" adds no
	           		        // date, leaving only a space and the text.
	           		        String memberHistoryStr = new String();
	           		        if (row.isNull("MemberHistoryDate") == false) {
		           		        String str = row.getString("MemberHistoryDate");
		           		        if (str.equals("0000-00-00 00:00") == false) {
		           		        	memberHistoryStr = Lib.DateTimeStringToLocalDate(str) + " " + Lib.DateTimeStringToLocalTime(str);
		           		        }
	           		        }
	           		        if (row.isNull("MemberHistoryText") == false) {
	           		        	memberHistoryStr += " " + row.getString("MemberHistoryText");
	           		        }
	           		        memberListItem.memberHistoryText = memberHistoryStr;
	           		        
	           		        if (row.isNull("Telephone") == false) {
			           		    memberListItem.telephone = row.getString("Telephone");
	           		        }
	           		        if (row.isNull("Email") == false) {
			           		    memberListItem.email = row.getString("Email");
	           		        }
	           		        if (row.isNull("Language") == false) {
			           		    memberListItem.language = row.getString("Language");
	           		        }
	           		        if (row.isNull("Country") == false) {
			           		    memberListItem.country = row.getString("Country");
	           		        }
	           		        if (row.isNull("Notes") == false) {
			           		    memberListItem.notes = row.getString("Notes");
	           		        }
	           		        if (row.isNull("ReminderScheduleDateTime") == false) {
			           		    memberListItem.reminderScheduleDateTime = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("ReminderScheduleDateTime")));
	           		        }
		           		}

	           		    // The list is sorted with MemberItemComparator before the flags and tables
	           		    // are read, and applyFilter runs last so the adapter sees the finished
	           		    // data.
	           		    Collections.sort(memberList, new MemberItemComparator());
	           		    
	           		    // Reminders are on only when RemindersEnabled is 1. A profile is treated
	           		    // as missing only when ProfileExists is 0; a reply without the key counts
	           		    // as having a profile.
	           		    remindersEnabled = false;
	           		    int reminderEnabledInt = 0;
	           	        try {
	           	        	reminderEnabledInt = responseObj.getInt("RemindersEnabled");
	           		    	if (reminderEnabledInt == 1) {
	           		    		remindersEnabled = true;
	           		    	}
	           	        }
	           	        catch (JSONException e) {
	        		    	remindersEnabled = false;
	           	        }

	           	     profileExists = true;
	           		    int profileExistsInt = 0;
	           	        try {
	           	        	profileExistsInt = responseObj.getInt("ProfileExists");
	           		    	if (profileExistsInt == 0) {
	           		    		profileExists = false;
	           		    	}
	           	        }
	           	        catch (JSONException e) {
	           	        	profileExists = true;
	           	        }

	           		    
					 	// Each language object becomes a map of its keys to string values. When a
					 	// value cannot be read, it stays an empty string. A reply without
					 	// Languages sets the table to null, which hides the language row and
					 	// leaves the tables out of the SendView bundle.
					 	try {
					   	 	JSONArray jsonArray = responseObj.getJSONArray("Languages");
					   		languages = new ArrayList<HashMap<StringSerializable, StringSerializable>>();
					   	 	for (int i=0; i < jsonArray.length(); i++) {
						    	 JSONObject jsonObj = jsonArray.getJSONObject(i);
					    	
						    	 HashMap<StringSerializable, StringSerializable> hm = new HashMap<StringSerializable, StringSerializable>();
						    	 languages.add(hm);
						    	 
						    	 Iterator<String> iter = jsonObj.keys();
						         while (iter.hasNext()) {
						             StringSerializable key = new StringSerializable(iter.next());
						             StringSerializable value = new StringSerializable("");
						             try {
						                 value =  new StringSerializable((String) jsonObj.get(key.str));
						             } 
						             catch (JSONException e) {
						             }
						             hm.put(key, value);
						    	 }
					   	 	}
					 	}
			        	catch (JSONException e) {
			        		languages = null;
			        	}

					 	try {
						    JSONObject jsonObj = responseObj.getJSONObject("DefaultLanguage");
					    	
						    defaultLanguage = new HashMap<StringSerializable, StringSerializable>();
					    	 
					    	Iterator<String> iter = jsonObj.keys();
					        while (iter.hasNext()) {
					        	StringSerializable key = new StringSerializable(iter.next());
					        	StringSerializable value = new StringSerializable("");
					            try {
					            	value =  new StringSerializable((String) jsonObj.get(key.str));
					            } 
					            catch (JSONException e) {
					            }
					            defaultLanguage.put(key, value);
					    	}
					 	}
			        	catch (JSONException e) {
			        		defaultLanguage = null;
			        	}

			        	// Countries arrive as one object of abbreviation keys to display names.
			        	// Any JSON error drops the whole table to null.
			        	try {
		            		JSONObject jsonObject = responseObj.getJSONObject("Countries");
		            		countries = new HashMap<StringSerializable, StringSerializable>();
		            		StringSerializable key;
		            		StringSerializable value;
	                      	Iterator<String> keysIterator = jsonObject.keys();
	                      	while(keysIterator.hasNext()) {
			            		String keyStr = keysIterator.next();
			            		String valueStr = jsonObject.getString(keyStr);
			            		key = new StringSerializable(keyStr);
			            		value = new StringSerializable(valueStr);
			                    countries.put(key, value);
			            	}
		            	}
		            	catch (JSONException e) {
		            		countries = null;
		            	}

					 	// applyFilter is inside the outer try, so a JSON error while reading
					 	// members skips the refresh, while rows read before the error stay in
					 	// memberList.
					 	applyFilter();
					}
					catch (JSONException e) {
					}
	        	}
	        	else if (msgType == Constants.MsgTypeInvite) {
	           		//read invitations
		 	 		JSONArray array = null;
					// Invitation rows are merged by MemberId: an id already in memberList is
					// skipped, and a new one adds a member. For example, with ids 4 and 7 loaded,
					// rows 7 and 9 add only 9. Rows with no MemberId are ignored. The history text
					// comes from MemberHistory as sent, and language and country are not read
					// here.
					try {
						array = responseObj.getJSONArray("Invitations");
		           		
	           		    for(int i=0;i<array.length();i++) {
	           		        JSONObject row = array.getJSONObject(i);
		           		    
	           		        if (row.isNull("MemberId") == false) {
			           		    int memberId = row.getInt("MemberId");
		           		    	//if memberID not in list, add it
			           		    boolean found = false;
			           		    for (MemberItem memberItem : memberList) {
			           		    	if (memberItem.memberId == memberId) {
			           		    		found = true;
			           		    		break;
			           		    	}
			           		    }
			           		    
			           		    if (found == false) {
				           		    MemberItem memberListItem = new MemberItem();
				           		    memberList.add(memberListItem);
				           		    
	           		        		if (row.isNull("MemberId") == false) {
					           		    memberListItem.memberId = row.getInt("MemberId");
	           		        		}
	           		        		if (row.isNull("FirstName") == false) {
					           		    memberListItem.firstName = row.getString("FirstName");
	           		        		}
	           		        		if (row.isNull("LastName") == false) {
					           		    memberListItem.lastName = row.getString("LastName");
	           		        		}
	           		        		if (row.isNull("Role") == false) {
					           		    memberListItem.role = row.getInt("Role");
	           		        		}
	           		        		if (row.isNull("Interests") == false) {
			           		        	memberListItem.interestTypes = new ArrayList<String>();
			           		        	JSONArray interests = row.getJSONArray("Interests");
			           		    		for (int j=0; j < interests.length(); j++) {
				 	           		    	String interestStr  = interests.getString(j);
				 	           		    	memberListItem.interestTypes.add(interestStr);
			           		    		}
	           		        		}
	           		        		if (row.isNull("JoinDate") == false) {
					           		    memberListItem.joinDate = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("JoinDate")));
	           		        		}
	           		        		if (row.isNull("MemberHistory") == false) {
					           		    memberListItem.memberHistoryText = row.getString("MemberHistory");
	           		        		}
			           		        else {
				           		    	memberListItem.memberHistoryText = "";
			           		        }
	           		        		if (row.isNull("Telephone") == false) {
					           		    memberListItem.telephone = row.getString("Telephone");
	           		        		}
	           		        		if (row.isNull("Email") == false) {
					           		    memberListItem.email = row.getString("Email");
	           		        		}
	           		        		if (row.isNull("Notes") == false) {
					           		    memberListItem.notes = row.getString("Notes");
	           		        		}
	           		        		if (row.isNull("ReminderScheduleDateTime") == false) {
					           		    memberListItem.reminderScheduleDateTime = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("ReminderScheduleDateTime")));
	           		        		}
			           		    }
		           		    }
		           		}

	           		    Collections.sort(memberList, new MemberItemComparator());

					 	applyFilter();
						
					}
					catch (JSONException e) {
					}
	        	}
	        	else if (msgType == Constants.MsgTypeMemberModify) {
	           		//show server text
	        		if (text != null) {
						// After a modify, any Text the server sent is shown over the current
						// activity.
						Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, text, getActivity().getString(R.string.OK_LBL_TAG));
				    }    	
	           	}
	        	else if (msgType == Constants.MsgTypeMemberNote) {
	        		//for now do nothing
	           	}	           	
	        	else if (msgType == Constants.MsgTypeMemberHistory) {
	           		//show history
	        		LinearLayout rl = (LinearLayout)memberDetailView.findViewById(R.id.memberDetailHistoryRLId);
				    LayoutInflater inflater = getActivity().getLayoutInflater();
				    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));

	                JSONArray array = null;
					try {
						array = responseObj.getJSONArray("MemberHistories");
				     
				    	for(int i=0;i<array.length();i++) {
	           		        JSONObject row = array.getJSONObject(i);
	           		        
	           		    	String date = ""; 
	           		    	String time = ""; 
	           		    	String msg = ""; 
	           		        if (row.isNull("Date") == false) {
	           		        	date = Lib.DateTimeStringToLocalDate(row.getString("Date"));
	           		        	time = Lib.DateTimeStringToLocalTime(row.getString("Date"));
	           		    	}
	           		        if (row.isNull("Message") == false) {
	           		        	msg = time +  " " + row.getString("Message");
	           		    	}

					    	View view = inflater.inflate(R.layout.listrowmemberhistory, null);
							rl.addView(view);
							
						    TextView tv = (TextView)view.findViewById(R.id.memberHistoryDateRowTV);
						    tv.setTypeface(font, Typeface.NORMAL);
						    tv.setTextSize(16);		
							tv.setText(date);
							
							TextView tv2 = (TextView)view.findViewById(R.id.memberHistoryTextRowTV);
						    tv2.setTypeface(font, Typeface.NORMAL);
						    tv2.setTextSize(16);		
							tv2.setText(msg);
				    	}
					}
					catch (JSONException e) {
					}

					// The detail table is invalidated so it redraws with the added rows.
					TableLayout tl = (TableLayout)parentView.findViewById(R.id.memberDetailTLId);
					tl.invalidate();
					tl.refreshDrawableState();
	           	}
			}
	        else {
	        	if (text == null) {
	        		text = getActivity().getString(R.string.NETWORK_ERROR_MSG_TAG);
	        	}
	        	Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG_TAG), text, getString(R.string.OK_LBL_TAG));
	        }
        }
    }
    
    /**
     * Handles replies for the list, invite, modify and history types. It removes the progress
     * indicator, then parses and dispatches the JSON. Any exception is swallowed, so a bad reply
     * leaves the screen as it was. A note reply only removes the progress indicator.
     */
    private BroadcastReceiver onMsgReceive = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
        	
        	if (msgType == Constants.MsgTypeMemberList || msgType == Constants.MsgTypeInvite ||
        		msgType == Constants.MsgTypeMemberModify || msgType == Constants.MsgTypeMemberHistory) {
        		try {
		        	Lib.RemoveProgress();

		        	String jsonStr = intent.getStringExtra("msgMsg");
		        	if (jsonStr != null) {
		        		JSONObject jsonObj = new JSONObject(jsonStr);
			    		handleMsg(msgType, jsonObj);
		        	}
		    	}
				catch (Exception e) {
				}
        	}
			else if (msgType == Constants.MsgTypeMemberNote) {
	        	Lib.RemoveProgress();
			}
        }
    };

    private BroadcastReceiver onMsgProgress = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
        	try {
	        	if (msgType == Constants.MsgTypeMemberList || msgType == Constants.MsgTypeMemberNote || msgType == Constants.MsgTypeMemberModify ||
	        		msgType == Constants.MsgTypeMemberHistory || msgType == Constants.MsgTypeInvite) {
	           		// A missing progress type defaults to RETRY2, so only an explicit RETRY1 shows
	           		// the first retry indicator.
	           		Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
	        		
		    		if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
		        		Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1); 
		    		}
		    		else {
		        		Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2); 
		    		}
	        	}
        	}
        	catch (Exception e) {
        	}
        }
    };

    /**
     * For this screen's message types, an error while the activity is visible removes the progress
     * indicator and shows an error alert. When it is not visible, pendingPop is set for later
     * handling.
     */
    private BroadcastReceiver onMsgError = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
        	try {
	        	if (msgType == Constants.MsgTypeMemberList || msgType == Constants.MsgTypeMemberNote || msgType == Constants.MsgTypeMemberModify ||
	        		msgType == Constants.MsgTypeMemberHistory || msgType == Constants.MsgTypeInvite) {
	                if (NmApplication.isActivityVisible()) {
	            		Lib.RemoveProgress();
	    	    		Lib.ShowErrorAlertDialog(null, false);
	                }
	                else {
	                	pendingPop = true;
	                }
	        	}
        	}
        	catch (Exception e) {
        	}
        }
    };
}
