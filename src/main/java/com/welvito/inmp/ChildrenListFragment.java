/*
 * Parent-side screen listing the household's children, read from the household singleton and shown
 * through ChildDataAdapter. Tapping a row opens the lock screen for that child in
 * parentFragmentContainer with a back stack entry. updateLayout shows either the children layout
 * or the empty layout, depending on the list size. fetchChildren runs a background task that posts
 * the household id to the server, rebuilds the singleton's children from the JSON answer, then
 * refreshes the list or shows an error toast. The task's start, cancel and end are passed to the
 * host activity through TaskCallbacks.
 */
package com.welvito.inmp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.welvito.inm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenListFragment extends Fragment {

	// ////////////////REST API CONSTANTS///////////////////
	private static final String URL_FETCH_CURRENT_CHILDREN = "https://api.vendor.example/api_v2/fetchCurrentChildren.php";

	JSONParser jsonParser = new JSONParser();

	/**
	 * Set by doInBackground on the worker thread and read by onPostExecute on the main thread;
	 * AsyncTask runs the second only after the first has finished.
	 */
	Boolean successfulFetchBoolean = false;

	// ////////////////PARSER VARIABLES///////////////////
	JSONArray children = null;

	ListView childrenListView;

	String[] values;
	String deviceID;

	// Adapter for ListView
	ChildDataAdapter adapter = null;

	// Pull Current Children in Network
	ArrayList<HashMap<String, String>> pulledChildrenList = new ArrayList<HashMap<String, String>>();

	/**
	 * Taken once in onCreate and read by both the adapter and the click handler, so a fetch
	 * changes the rows only through changes the singleton makes to this same list object.
	 */
	ArrayList<HouseholdMember> childrenList;

	String householdID;
	String userID;

	LinearLayout hasChildrenLayout;
	LinearLayout noChildrenLayout;

	TextView loggedInParentNameLabel;
	String firstName;
	String lastName;
	String userType;

	String firstNameString;
	String lastNameString;

	Button btnPrevious;
	Button btnNext;
	Button unregisterParentDeviceBtn;

	ViewAnimator viewAnimator;

	// ///////////////////// CREATE NEW INSTANCE//////////////////////
	public static ChildrenListFragment newInstance(
			ArrayList<HashMap<String, String>> dataCollection) {

		// The list must be Serializable to go into the bundle; ArrayList and HashMap both are.
		Bundle args = new Bundle();
		args.putSerializable("children_list", dataCollection);
		ChildrenListFragment childrenListFragment = new ChildrenListFragment();
		childrenListFragment.setArguments(args);

		return childrenListFragment;

	}

	// ////////////////////////////ASYNC TASK CALLBACKS////////////////////////
	private TaskCallbacks mCallbacks;

	// ////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException at attach time unless the host activity implements
		// TaskCallbacks.
		mCallbacks = (TaskCallbacks) activity;
	}

	// ///////////////////////////////////////////////////////////////////////////
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so that a task ending while no activity is attached skips the host;
		// every callback site checks for null first.
		mCallbacks = null;
	}

	// //////////////////////////////////////////////////////////////////////////

	public interface TaskCallbacks {
		/**
		 * Invoked from the task's main-thread phases so the host can show and hide progress around
		 * a fetch.
		 */
		void onPreExecute();

		void onProgressUpdate(int percent);

		void onCancelled();

		void onPostExecute();
	}

	// /////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps the list, adapter and any running task through rotation, and
		// this setup runs once per fragment.
		setRetainInstance(true);
		getActivity().setTitle("My Household");

		firstNameString = HouseholdUserSingleton.singleton(getActivity())
				.getFirstName();
		lastNameString = HouseholdUserSingleton.singleton(getActivity())
				.getLastName();

		// LOAD ALL CHILDREN SINGLETON
		childrenList = HouseholdUserSingleton.singleton(getActivity())
				.getChildren();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_children_list,
				container, false);

		// A new adapter is built for each view, always over the same childrenList field.
		adapter = new ChildDataAdapter(getActivity(), childrenList);

		hasChildrenLayout = (LinearLayout) view
				.findViewById(R.id.hasChildrenLayout);
		noChildrenLayout = (LinearLayout) view
				.findViewById(R.id.noChildrenLayout);

		childrenListView = (ListView) view.findViewById(R.id.childrenListView);
		childrenListView.setAdapter(adapter);

		childrenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				// The position indexes childrenList directly, and it matches the adapter's rows
				// because both read the same list.
				HouseholdMember child = childrenList.get(position);

				String childFirstName = child.getFirstName();
				String childLastName = child.getLastName();
				String childUserID = child.getUserID();

				FragmentManager fm = getActivity()
						.getSupportFragmentManager();

				// The lock screen gets the child's names and user id, replaces this list in the
				// parent container, and Back returns here.
				LockChildDeviceFragment lockChildDeviceFragment = LockChildDeviceFragment
						.newInstance(childFirstName, childLastName, childUserID);
				fm.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
						.replace(R.id.parentFragmentContainer,
								lockChildDeviceFragment)
						.addToBackStack(null).commit();
			}

		});

		// Google-branded devices get their own step 3 instructions
		LinearLayout step3 = (LinearLayout) view
				.findViewById(R.id.set2LL);
		TextView step3Text = (TextView) view
				.findViewById(R.id.unregisterDeviceVerifyTitleLabel2);
		TextView step32Text = (TextView) view
				.findViewById(R.id.unregisterDeviceVerifyTitleLabelG3);

		// Exact, case-sensitive brand match; other brands keep the default step 3 text and
		// background.
		if (Build.BRAND.equals("google")) {
		 step3Text.setText(R.string.step3_google);
		 step32Text.setVisibility(View.VISIBLE);
		 step3.setBackgroundResource(R.drawable.step3_google);

		}

		
		//View Animator on launcher - click to advance
		viewAnimator = (ViewAnimator) view.findViewById(R.id.viewAnimator1);

		// Incoming views slide in from the left and outgoing views slide out to the right.
		Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);

		 Animation out = AnimationUtils.loadAnimation(getActivity(),
		 android.R.anim.slide_out_right);

		viewAnimator.setInAnimation(in);
		viewAnimator.setOutAnimation(out);
		
		viewAnimator.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showNext wraps from the last child back to the first, so repeated taps cycle
				// through the pages without end.
				viewAnimator.showNext();
			}
		});

		// MANAGE FRAGMENT BASED ON CHILDREN
		updateLayout();
		return view;
	}

	/**
	 * Upper-cases only the first character: "sam" becomes "Sam", "SAM" and "Sam" are returned as
	 * they are, and null or empty input gives "".
	 */
	private String capitalize(String string) {
		if (string == null || string.length() == 0) {
			return "";
		}
		char c = string.charAt(0);
		if (!Character.isUpperCase(c))
			return Character.toUpperCase(c) + string.substring(1);

		return string;
	}

	// //////////////MANAGE FRAGMENT BASED ON CHILDREN///////////////////////////////
	public void updateLayout() {
		// Needs the layouts found in onCreateView, so it may run only once a view exists; it is
		// called at the end of onCreateView and after each fetch.
		if (childrenList.size() > 0) {
			hasChildrenLayout.setVisibility(View.VISIBLE);
			noChildrenLayout.setVisibility(View.GONE);
		} else {
			noChildrenLayout.setVisibility(View.VISIBLE);
			hasChildrenLayout.setVisibility(View.GONE);
		}
	}

	// ////FETCH CHILDREN//////////////////////////////////////////////////
	public void fetchChildren() {
		// Each call builds a new task, because one AsyncTask instance can be executed only once.
		new FetchCurrentChildren().execute();
	}

	// /////////////ASYNC FETCH CHILDREN///////////////////////////////////////////////////////////
	class FetchCurrentChildren extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			if (mCallbacks != null) {
				mCallbacks.onPreExecute();
			}
		}

		@Override
		protected void onCancelled() {
			if (mCallbacks != null) {
				mCallbacks.onCancelled();
			}
		}

		protected void onProgressUpdate(Integer... percent) {
			if (mCallbacks != null) {
				mCallbacks.onProgressUpdate(percent[0]);
			}
		}

		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// GET householdID FROM SINGLETON
			householdID = HouseholdUserSingleton.singleton(getActivity())
					.getHouseholdID();

			// The server receives the household id as the form field household_id.
			params.add(new BasicNameValuePair("household_id", householdID));

			// getting JSON Object
			JSONObject json = jsonParser.makeHttpRequest(
					URL_FETCH_CURRENT_CHILDREN, params);

			try {

				// Checking for SUCCESS TAG
				successfulFetchBoolean = json.getBoolean("success");

				// When success is false the task returns early, leaving the stored children as
				// they were and the flag false, so onPostExecute shows the error toast.
				if (successfulFetchBoolean) {

					JSONArray children = json.getJSONArray("children");

					// Replace the stored children with the fetched ones
					HouseholdUserSingleton.singleton(getActivity())
							.clearChildren();

					// The clear happens before parsing, so a bad entry partway through leaves only
					// the children read before it; with three children and a bad second one, only
					// the first remains.
					for (int i = 0; i < children.length(); i++) {

						JSONObject c = children.getJSONObject(i);

						// getString throws if any of these fields is missing, which stops the loop
						// at that child and fails the fetch.
						String childName = c.getString("name");
						String firstName = c.getString("first_name");
						String lastName = c.getString("last_name");
						String userID = c.getString("user_id");
						String childPhoneNumber = c.getString("phone");
						String childPhoneType = c.getString("phone_type");

						// New household member for this child
						HouseholdMember childMember = new HouseholdMember();
						childMember.setFirstName(firstName);
						childMember.setLastName(lastName);
						childMember.setUserID(userID);
						// Every member built from this answer gets the CHILD title.
						childMember.setTitle("CHILD");
						childMember.setPhoneNumber(childPhoneNumber);
						childMember.setPhoneType(childPhoneType);

						// Store child in singleton
						HouseholdUserSingleton.singleton(getActivity())
								.setChild(childMember);

						// A second copy of each child as a map keyed by the JSON field names,
						// collected in pulledChildrenList.
						HashMap<String, String> childMap = new HashMap<String, String>();

						childMap.put("name", childName);
						childMap.put("first_name", firstName);
						childMap.put("last_name", lastName);
						childMap.put("user_id", userID);
						childMap.put("phone", childPhoneNumber);
						childMap.put("phone_type", childPhoneType);

						pulledChildrenList.add(childMap);
					}
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// An answer that can't be read fully counts as a failed fetch.
				successfulFetchBoolean = false;
			}
			// The return value is not used; onPostExecute reads the outcome from
			// successfulFetchBoolean.
			return null;
		}

		@Override
		// Accepts the values passed by doInBackground()
		protected void onPostExecute(String msg) {

			if (mCallbacks != null) {
				// The host learns the task has ended before the list is refreshed.
				mCallbacks.onPostExecute();
			}
			
			// On success the adapter redraws from the refreshed list, and updateLayout picks the
			// layout for the new child count.
			if (successfulFetchBoolean == true) {
				// Refresh the adapter
				adapter.notifyDataSetChanged();
				updateLayout();	
			} else if (getActivity() != null) {
				// A failed fetch may have emptied or partly refilled the list, so the adapter is
				// told too. Once the screen is left, nothing is shown.
				adapter.notifyDataSetChanged();
				updateLayout();
				Toast.makeText(getActivity(),
						"Something Went Wrong...Try Again.", Toast.LENGTH_SHORT)
						.show();

			}
		}
	}
}
