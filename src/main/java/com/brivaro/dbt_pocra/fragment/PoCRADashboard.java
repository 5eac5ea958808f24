/*
 * Hosts an eight-tab pager of application and desk timeline pages above a farmer search box that
 * queries a remote service as the user types. Each keystroke posts a delayed message to handler.
 * When that message fires with non-empty text, getSearchTerm sends a Volley POST and parseXML
 * turns the XML reply into resultList, the suggestions behind autoCompleteAdapter. Picking a
 * suggestion stores it in farmerName, shows it in tvFarmer and opens a WebActivity with that
 * farmer's application history. The visibility of tvFarmer doubles as the "farmer selected" flag:
 * the select button opens the history only while it is visible, and tapping its right-hand icon
 * hides it.
 */
package com.brivaro.dbt_pocra.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.AutoCompleteAdapter;
import com.brivaro.dbt_pocra.adapter.DashBoardAdapter;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.util.DelayAutoCompleteTextView;
import com.brivaro.dbt_pocra.util.StringUTF8Request;
import com.brivaro.dbt_pocra.util.WebActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PoCRADashboard extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<Data> dataList=new ArrayList<>();
    private ArrayList<Data> dataList1=new ArrayList<>();
    private DashBoardAdapter dashBoardAdapter;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentActivity activity;

    private DelayAutoCompleteTextView autoCompleteTextView;
    private ProgressBar itemProgressBar;

    /**
     * Suggestion strings for the drop-down; parseXML clears and refills this same list on every
     * reply and then notifies autoCompleteAdapter.
     */
    private ArrayList<String> resultList=new ArrayList<>();

    private RequestQueue queue;
    private Context context;
    private SharedPreferences sp;

    private TextView tvFarmer;

    private AutoCompleteAdapter autoCompleteAdapter;

    /**
     * Debounces searches: the text watcher posts message 100 and this handler's callback starts
     * the search. It is assigned near the end of onCreateView, so it must exist before the first
     * text change reaches the watcher.
     */
    private Handler handler;
    /**
     * Last suggestion the user picked; null until a pick is made, and kept even after tvFarmer is
     * hidden.
     */
    private String farmerName;

    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pocra_dashboard, container, false);

        context=view.getContext();
        // The cast throws ClassCastException if the inflater's context is not a FragmentActivity.
        activity= (FragmentActivity) view.getContext();

        // A new queue is created each time the view is built; onDestroyView stops it.
        queue= Volley.newRequestQueue(context);
        sp=context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        final Button btnSelect=(Button)view.findViewById(R.id.txtSelect);
        tvFarmer=(TextView)view.findViewById(R.id.tvFarmer);

        viewPager=(ViewPager)view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout=(TabLayout)view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Start on the first tab, Pending Applications.
        tabLayout.setScrollPosition(0, 0, true);
        viewPager.setCurrentItem(0);

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetJavaScriptEnabled")
            public void onClick(View view) {

                // The ID sent is the text after the last '/': "Name/4521" gives "4521". With no
                // slash, lastIndexOf returns -1, so the whole name is used.
                if(tvFarmer.getVisibility()==View.VISIBLE){
                    Intent intent1=new Intent(context, WebActivity.class);
                    intent1.putExtra("url","https://api.agri-portal.example/app/admintrans/Popup/rptApplicationHistory.aspx?RID="+farmerName.substring(farmerName.lastIndexOf("/")+1)+"%20&AID=0&BID=1&");
                    context.startActivity(intent1);
                }else{
                    autoCompleteTextView.setError(getResources().getString(R.string.err_select_farmer1));
                }
            }
        });

        tvFarmer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getCompoundDrawables() returns left, top, right and bottom in that order, so
                // index 2 is the right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Hit test on the right-hand icon. With a 400 px view and a 48 px icon, a
                    // press at x >= 352 hides the selection and consumes the event. Any other
                    // touch returns false, so normal handling goes on.
                    if(event.getX() >= (tvFarmer.getWidth() - tvFarmer.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        tvFarmer.setVisibility(View.GONE);
                        return true;
                    }
                }
                return false;
            }
        });

        autoCompleteTextView=(DelayAutoCompleteTextView)view.findViewById(R.id.et_book_title);
        // Suggestions may start after a single character; the handler still skips empty text.
        autoCompleteTextView.setThreshold(1);
        autoCompleteAdapter=new AutoCompleteAdapter(context, resultList);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setLoadingIndicator((ProgressBar)view.findViewById(R.id.pb_loading_indicator));

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Selecting an item sets the shared farmer state that the select button relies on.
                farmerName=(String) adapterView.getItemAtPosition(position);

                tvFarmer.setText(farmerName);
                tvFarmer.setVisibility(View.VISIBLE);

                // Clearing the field fires onTextChanged, but the handler skips empty text, so no
                // search is sent.
                autoCompleteTextView.setText("");

                Intent intent1=new Intent(context, WebActivity.class);
                intent1.putExtra("url","https://api.agri-portal.example/app/admintrans/Popup/rptApplicationHistory.aspx?RID="+farmerName.substring(farmerName.lastIndexOf("/")+1)+"%20&AID=0&BID=1&");
                context.startActivity(intent1);
            }
        });

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // search 300 ms after the last keystroke
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 300);
            }

            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        handler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {

                // The text is read when the message fires, not when it was posted, so the search
                // uses the latest input.
                if ((msg.what == 100) && !TextUtils.isEmpty(autoCompleteTextView.getText())) {

                    getSearchTerm(context, autoCompleteTextView.getText().toString());
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops dispatching queued requests once the view is torn down, so later replies no longer
        // reach parseXML.
        queue.stop();
    }

    private void setupViewPager(ViewPager viewPager) {

        // The child fragment manager keeps the tab pages nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // The order of addFrag calls sets the tab order; position 0 is the tab selected at start.
        adapter.addFrag(new PendingApplicationsFragment(), "Pending Applications");
        adapter.addFrag(new TimelinePreSanctionsFragment(), "Timeline Pre-Sanctions");
        adapter.addFrag(new TimelineDesk1Fragment(), "Timeline Desk-1");
        adapter.addFrag(new TimelineDesk2Fragment(), "Timeline Desk-2");
        adapter.addFrag(new TimelineDesk3Fragment(), "Timeline Desk-3");
        adapter.addFrag(new TimelineDesk4Fragment(), "Timeline Desk-4");
        adapter.addFrag(new TimelineDesk5Fragment(), "Timeline Desk-5");
        adapter.addFrag(new TimelineDesk6Fragment(), "Timeline Desk-6");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that share the same position index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Both lists grow together, so getItem(i) and getPageTitle(i) always describe the same
         * page.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void getSearchTerm(Context context, final String searchText) {

        // Posts the search text as form fields; a successful reply replaces the suggestion list
        // through parseXML.
        StringUTF8Request postRequest = new StringUTF8Request(Request.Method.POST, "https://api.agri-portal.example/app/APPData/registration.asmx/GetFarmers",
                new Response.Listener<String>() {
                    public void onResponse(String response) {

                        parseXML(response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            public Map<String, String> getHeaders() {

                return super.getHeaders();
            }

            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();

                // The service expects prefix (the typed text), an empty ID and the language code.
                params.put("prefix",searchText);
                params.put("ID","");
                params.put("Lan","en-IN");

                return params;
            }
        };

        // Two-minute (120000 ms) socket timeout, with -1 passed as the maximum retry count.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests can be cancelled as a group through queue.cancelAll with this same class tag.
        postRequest.setTag(ActivityGroupFragment.class);
        queue.add(postRequest);
    }

    private void parseXML(String res){

        // Cleared first, so each reply replaces the previous suggestions instead of adding to
        // them.
        resultList.clear();

        int eventType;

        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser parser = xmlFactoryObject.newPullParser();

            parser.setInput(new StringReader(res));

            eventType = parser.getEventType();
            // Tracks the open element so that only text directly inside <string> is collected.
            String currentTag="";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    currentTag=parser.getName();
                }else if(eventType == XmlPullParser.TEXT) {
                    // For "<ArrayOfString><string>A</string><string>B</string></ArrayOfString>",
                    // only "A" and "B" are added; whitespace between elements falls under
                    // ArrayOfString or an empty tag and is skipped.
                    if ("string".equals(currentTag)) {
                        resultList.add(parser.getText());
                    }
                }else if(eventType == XmlPullParser.END_TAG) {
                    // Resetting on every close tag means text that follows </string> is not added.
                    currentTag="";
                }
                eventType = parser.next();
            }
            // The adapter refreshes after the whole document is read, so the drop-down sees one
            // update per reply.
            autoCompleteAdapter.notifyDataSetChanged();

        } catch (XmlPullParserException e) {
            // Items parsed before the error stay in resultList, and the adapter still refreshes
            // with them.
            e.printStackTrace();
            autoCompleteAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
            autoCompleteAdapter.notifyDataSetChanged();
        }
    }
}
