/*
 * Shows the merchant's goods grouped by class in a vertical TabHost, with a paged product list for
 * the selected tab. On view creation GetClassServiceHandler runs on the thread pool, and its
 * response reaches GetClassHandler, which fills classid/classtype and calls DrawTabHost to add one
 * tab per class. Each tab change resets paging and list state, then queues GetListServiceHandler
 * for that tab id. GetListHandler appends the returned rows to listItem and to listarr (tab "0")
 * or listarr1 (other tabs), then DrawListView binds them. Pull-to-refresh reloads page 1, and
 * load-more requests the next page.
 */
package com.fenvira;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvira.Bean.shop2edit;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPage1 extends Fragment {

    /**
     * Up to ten network Runnables can run at once, so requests for different tabs or pages may be
     * in flight together and finish in any order.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(10);

    private String res;
    private TabHost tabHost;
    /**
     * Content view shown by the previous tab change, hidden before the current one is shown.
     */
    private View lastView;
    private LinearLayout loading_lay;
    private RelativeLayout null_lay;
    private ImageButton rightbtn;
    private String token;
    /**
     * Tag of the selected tab, taken from classid; null until the first tab change. "0" selects
     * list1/listarr, and any other value selects list/listarr1.
     */
    private String _tabId;
    private ListView list,list1;
    /**
     * Row maps for the SimpleAdapter. Row i lines up with entry i of listarr or listarr1 because
     * both are appended in the same loop; it is cleared on every tab change and refresh.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    private List<String> data = new ArrayList<String>();
    private PopupWindow popupWindow = new PopupWindow();
    /**
     * Item data for tab "0"; listarr1 holds the same fields for every other tab.
     */
    private ArrayList<shop2edit> listarr = new ArrayList<shop2edit>();
    private ArrayList<shop2edit> listarr1 = new ArrayList<shop2edit>();

    /**
     * 1-based page number read by GetListServiceHandler when it runs; load-more increments it
     * before queuing the request.
     */
    private int currentpage = 1;
    /**
     * "0" means no page of the current tab has arrived yet, and "3" means at least one has.
     * GetListHandler uses it to tell an empty tab (show null_lay) from an exhausted one (end
     * load-more).
     */
    private String allstatus = "0";
    /**
     * ptrl is the layout from the inflated view; prf is the layout passed to the latest onLoadMore
     * and stays null until the first load-more.
     */
    private PullToRefreshLayout prf,ptrl;
    /**
     * Parallel arrays: classid[i] is the tab tag and the mtype sent to the server, and
     * classtype[i] is that tab's label.
     */
    private String[] classid;
    private String[] classtype;
    private boolean status=false;

    /**
     * Receives WebServiceHandler's response and reads obj.service_phone from it; parse errors are
     * only printed.
     */
    private Handler handler = new HttpHandler(getActivity()) {
        @Override
        protected void changeUI() {
            try {
                JSONObject jsons = new JSONObject(result);
                JSONObject objson = jsons.getJSONObject("obj");
                String tel = objson.getString("service_phone");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the tab list from the class response: id "0" comes first, then the server's classes
     * in order, then ids "-1" and "-2". For example, classes 5 and 7 give classid
     * {"0","5","7","-1","-2"} and five tabs. If parsing throws, DrawTabHost is never reached and
     * no tabs appear.
     */
    private Handler GetClassHandler = new HttpHandler(getActivity()) {

        @Override
        protected void changeUI() {
            res = result;
            ArrayList<String> classidarr = new ArrayList<String>();
            ArrayList<String> classtypearr = new ArrayList<String>();
            classidarr.add("0");
            classtypearr.add("全部");
            try {
                JSONObject json = new JSONObject(res);
                JSONObject jsons = json.getJSONObject("obj");
                JSONArray httpimg = jsons.getJSONArray("list");
                for(int i=0;i<httpimg.length();i++){
                    JSONObject jsonObjectSon = (JSONObject) httpimg.opt(i);
                    classidarr.add(jsonObjectSon.getString("id").toString());
                    classtypearr.add(jsonObjectSon.getString("type").toString());
                }
                classidarr.add("-1");
                classtypearr.add("下架");
                classidarr.add("-2");
                classtypearr.add("促销商品");
                classid = trans(classidarr);
                classtype = trans(classtypearr);

                DrawTabHost();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    private Handler GetListHandler = new HttpHandler(getActivity()) {

        @Override
        protected void changeUI1() {
            loading_lay.setVisibility(View.GONE);
        }

        @Override
        protected void changeUI() {
            res = result;
            // Indexed by the businessType codes "1" to "3"; slot 0 is never read.
            int typeimg[] = {0,R.drawable.icon_pifa_big,R.drawable.icon_jingxiao_big,R.drawable.icon_fenxiao_big};
            try {
                JSONObject json = new JSONObject(res);
                JSONObject jsons = json.getJSONObject("obj");
                JSONArray httplist = jsons.getJSONArray("list");
                // An empty page after data has loaded ends load-more with code 1. An empty first
                // page shows null_lay instead. Any other result is appended as rows.
                if(httplist.length()<1&&allstatus.equals("3")){
                    prf.loadmoreFinish(1);
                }else if(httplist.length()<1&&allstatus.equals("0")){
                    null_lay.setVisibility(View.VISIBLE);
                    loading_lay.setVisibility(View.INVISIBLE);
                }else{
                    for(int i=0;i<httplist.length();i++){
                        null_lay.setVisibility(View.INVISIBLE);
                        JSONObject jsonObjectSon = (JSONObject) httplist.opt(i);
                        // Which list is appended depends on _tabId when the response arrives.
                        // GetListServiceHandler has already dropped responses whose mtype no
                        // longer matches _tabId.
                        if("0".equals(_tabId)){
                            listarr.add(new shop2edit(jsonObjectSon.getString("id"),jsonObjectSon.getString("baseid"),jsonObjectSon.getString("smallimg"),jsonObjectSon.getString("status"),jsonObjectSon.getString("type")));
                        }else{
                            listarr1.add(new shop2edit(jsonObjectSon.getString("id"),jsonObjectSon.getString("baseid"),jsonObjectSon.getString("smallimg"),jsonObjectSon.getString("status"),jsonObjectSon.getString("type")));
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Codes other than "1" to "3" put an empty string instead of a drawable
                        // id, so no badge image is bound.
                        switch (jsonObjectSon.getString("businessType")){
                            case "1":
                                map.put("businessType", typeimg[1]);
                                break;
                            case "2":
                                map.put("businessType", typeimg[2]);
                                break;
                            case "3":
                                map.put("businessType", typeimg[3]);
                                break;
                            default:
                                map.put("businessType", "");
                                break;
                        }
                        map.put("namespec", jsonObjectSon.getString("name"));
                        map.put("spec", "规格:"+jsonObjectSon.getString("spec"));
                        map.put("price", jsonObjectSon.getString("price")+"/"+jsonObjectSon.getString("unit"));
                        // The promotion badge appears only when discount is neither the text
                        // "null" (how a JSON null reads back through getString) nor "0". For
                        // example, discount "5" shows it and "0" does not.
                        if(!jsonObjectSon.getString("discount").toString().equals("null")&&!jsonObjectSon.getString("discount").toString().equals("0")){
                            map.put("discount", R.drawable.img_cuxiao);
                        }else{
                            map.put("discount", "");
                        }

                        // Same rule as discount, applied to the purchase-limit badge.
                        if(!jsonObjectSon.getString("limitcount").toString().equals("null")&&!jsonObjectSon.getString("limitcount").toString().equals("0")){
                            map.put("limitcount", R.drawable.icon_xian);
                        }else{
                            map.put("limitcount", "");
                        }
                        listItem.add(map);
                    }
                    // Marks the tab as having data, so a later empty page is read as the end of
                    // the list rather than an empty tab.
                    allstatus = "3";
                    DrawListView();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the returned view.
        View rootview = inflater.inflate(R.layout.fragment_1, null);
        loading_lay = (LinearLayout) rootview.findViewById(R.id.loading_lay);
        null_lay = (RelativeLayout) rootview.findViewById(R.id.null_lay);
        rightbtn = (ImageButton) rootview.findViewById(R.id.rightbtn);
        rightbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        tabHost=(TabHost)rootview.findViewById(R.id.tabhost);
        // Token from the hosting activity's intent. It goes into every request body and into the
        // bundles for the activities this fragment opens.
        token = getActivity().getIntent().getStringExtra("token");

        ptrl = (PullToRefreshLayout)rootview.findViewById(R.id.refresh_view);
        list = (ListView)rootview.findViewById(R.id.ListView);
        list1 = (ListView)rootview.findViewById(R.id.ListView1);

        // Tabs exist only after this class request returns and DrawTabHost runs, so list requests
        // start from there.
        GetClassServiceHandler getClassServiceHandler = new GetClassServiceHandler();
        fixedThreadPool.execute(getClassServiceHandler);

        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // The Handler is created on the main thread inside the callback, so handleMessage
                // runs 400 ms later on the main thread.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A refresh before any tab is selected just ends the gesture with code 1.
                        if(_tabId==null){
                            pullToRefreshLayout.refreshFinish(1);
                            return;
                        }
                        currentpage = 1;
                        list.setAdapter(null);
                        list1.setAdapter(null);
                        listItem.clear();
                        allstatus = "0";
                        // Tab "0" is bound to list1 and every other tab to list, matching the
                        // content ids chosen in DrawTabHost.
                        if(_tabId.equals("0")){
                            listarr.clear();
                            list1.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }else{
                            listarr1.clear();
                            list1.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                        }

                        GetListServiceHandler getListServiceHandler = new GetListServiceHandler(_tabId);
                        fixedThreadPool.execute(getListServiceHandler);
                        // Signals success as soon as the request is queued, not when its response
                        // arrives.
                        pullToRefreshLayout.refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 400);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Increments the page before queuing, so the runnable sends the next page
                        // number; prf is kept so DrawListView and GetListHandler can end the
                        // load-more gesture.
                        currentpage++;
                        prf = pullToRefreshLayout;
                        GetListServiceHandler getListServiceHandler = new GetListServiceHandler(_tabId);
                        fixedThreadPool.execute(getListServiceHandler);
                    }
                }.sendEmptyMessageDelayed(0, 400);
            }
        });

        return rootview;
    }

    /**
     * Builds a bottom popup with two action buttons and a cancel button. Each action opens its
     * activity with the token and FLAG_ACTIVITY_CLEAR_TOP, then dismisses the popup.
     */
    private void showPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View mMenuView = inflater.inflate(R.layout.bottom_popwindow, null);
        Button btn_shu = (Button) mMenuView.findViewById(R.id.btn_shu);
        Button btn_sao = (Button) mMenuView.findViewById(R.id.btn_sao);
        Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btn_shu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("token",token);
                Intent intent =new Intent(getActivity(),Enter_barcode.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        btn_sao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("token",token);
                Intent intent =new Intent(getActivity(),MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(mMenuView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popuStyle);
        // Semi-transparent backdrop drawn behind the menu content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing a touch above the top edge of pop_layout (a y smaller than its top)
                // dismisses the popup. Returning true consumes every touch on the menu view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // Anchored to the activity's tabhost view and shown full-width at the bottom.
        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.tabhost), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * setup() must run before addTab because this TabHost is found by id rather than hosted by a
     * TabActivity. The listener is registered before the tabs are added, so the first addTab,
     * which selects tab 0, also fires onTabChanged and triggers the first list request.
     */
    private void DrawTabHost() {
        tabHost.setup();
        tabHost.getTabWidget().setOrientation(LinearLayout.VERTICAL);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

            @Override
            public void onTabChanged(String tabId) {

                // Both lastView and the new view come from getTabContentView, so the content frame
                // is hidden and then shown again.
                if(lastView!=null)
                    lastView.setVisibility(View.GONE);
                FrameLayout tagContenView=tabHost.getTabContentView();
                tagContenView.setVisibility(View.VISIBLE);
                lastView=tagContenView;

                //tabId为数字的则为分类查询
                _tabId = tabId;
                // Resets paging, the load state and the shared row list, so the new tab starts at
                // page 1 with an empty list.
                currentpage = 1;
                allstatus = "0";
                list.setAdapter(null);
                list1.setAdapter(null);
                listItem.clear();
                // Stays visible until GetListHandler's empty-result branch or DrawListView hides
                // it.
                loading_lay.setVisibility(View.VISIBLE);
                if(_tabId.equals("0")){
                    listarr.clear();
                    list1.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }else{
                    listarr1.clear();
                    list1.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }

                // The runnable keeps this tab id so it can drop its response if another tab has
                // been chosen meanwhile.
                GetListServiceHandler getListServiceHandler = new GetListServiceHandler(tabId);
                fixedThreadPool.execute(getListServiceHandler);
            }
        });

        // Only the first tab (id "0") shows ListView1; all the others share ListView, so switching
        // among them reuses one list.
        for(int i=0;i<classid.length;i++){
            if(i==0){
                tabHost.addTab(tabHost.newTabSpec(classid[i]).setIndicator(createIndicatorView(getActivity(), tabHost, classtype[i]))
                        .setContent(R.id.ListView1));
            }else{
                tabHost.addTab(tabHost.newTabSpec(classid[i]).setIndicator(createIndicatorView(getActivity(), tabHost, classtype[i]))
                        .setContent(R.id.ListView));
            }

        }
    }

    /**
     * Inflates a vertical tab indicator and sets its label. attachToRoot is false because addTab
     * attaches the indicator itself.
     */
    private View createIndicatorView(Context context, TabHost tabHost,
                                     String item) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabIndicator = inflater.inflate(R.layout.tab_indicator_vertical,
                tabHost.getTabWidget(), false);
        ImageView view = (ImageView) tabIndicator.findViewById(R.id.iv_indicator);
        TextView textView = (TextView) tabIndicator.findViewById(R.id.tv_indicator);
        textView.setText(item);
        return tabIndicator;
    }

    /**
     * Builds a new adapter over the whole listItem on every call, so after a load-more the list is
     * rebound with all pages so far. It relies on listItem and listarr/listarr1 having the same
     * order and length.
     */
    private void DrawListView(){
        SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem,
                R.layout.shop_item, new String[] {"businessType","namespec","price","discount","limitcount","spec"},
                new int[] {R.id.businessType,R.id.namespec,R.id.text,R.id.discount,R.id.limitcount,R.id.spec}
        ){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageView imageview = (ImageView) view.findViewById(R.id.smallimg);
                // The image URL comes from the item list at the same position, chosen by the
                // current _tabId.
                if("0".equals(_tabId)){
                    String url = listarr.get(position).getSmallimg();
                    ImageLoader.getInstances().displayImage(url,imageview);
                }else{
                    String url = listarr1.get(position).getSmallimg();
                    ImageLoader.getInstances().displayImage(url,imageview);
                }
                return view;
            }
        };

        // Binds to list1 for tab "0" and to list otherwise. The click listener passes the clicked
        // item's fields and the token to EditShangpin.
        if(_tabId.equals("0")){
            list1.setAdapter(listItemAdapter);
            loading_lay.setVisibility(View.INVISIBLE);
            list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mid",listarr.get(position).getMid());
                    bundle.putString("mbid",listarr.get(position).getBrandid());
                    bundle.putString("simg",listarr.get(position).getSmallimg());
                    bundle.putString("status",listarr.get(position).getStatus());
                    bundle.putString("type",listarr.get(position).getType());
                    bundle.putString("token",token);
                    Intent intent =new Intent(getActivity(),EditShangpin.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }else{
            list.setAdapter(listItemAdapter);
            loading_lay.setVisibility(View.INVISIBLE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mid",listarr1.get(position).getMid());
                    bundle.putString("mbid",listarr1.get(position).getBrandid());
                    bundle.putString("simg", listarr1.get(position).getSmallimg());
                    bundle.putString("status", listarr1.get(position).getStatus());
                    bundle.putString("type", listarr1.get(position).getType());
                    bundle.putString("token", token);
                    Intent intent = new Intent(getActivity(), EditShangpin.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        loading_lay.setVisibility(View.INVISIBLE);
        // Only load-more pages end the load-more gesture; page 1 comes from a tab change or
        // refresh, where prf may not be set.
        if(currentpage!=1) prf.loadmoreFinish(0);
    }


    /**
     * Copies into an array of exactly the list's size, so toArray fills it in place and no new
     * array is allocated.
     */
    public String[] trans(ArrayList<String> als){
        //arraylist转为array
        String[] sa = new String[als.size()];
        als.toArray(sa);
        return sa;
    }
    /**
     * Copies the array into a new list in index order.
     */
    public ArrayList<String> trans(String[] sa){
        //array转为arraylist
        ArrayList<String> als = new ArrayList<String>(0);
        for(int i=0;i<sa.length;i++) als.add(sa[i]);
        return als;
    }

    /**
     * Requests one page of goods for mtype. The form body carries mtype, currentpage, pagesize 10,
     * group "2" and token. If the request throws, result stays "" and the message is still sent,
     * so GetListHandler's parse fails and only prints the error.
     */
    class GetListServiceHandler implements Runnable {
        String result ="";
        final String  group = "2";
        String mtype;
        public GetListServiceHandler (String m){
            mtype = m;
        }
        public void run()
        {
            try {
                String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=getList";
                // currentpage and token are read on the pool thread at run time, not when the
                // runnable is created.
                String data = "mtype=" + URLEncoder.encode(mtype, "UTF-8") + "&currentpage=" + URLEncoder.encode(String.valueOf(currentpage),"UTF-8") + "&pagesize=" + URLEncoder.encode("10", "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
                result = PostHttp.RequstPostHttp(baseURL, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops the response if the user has switched tabs since it was queued; a null _tabId
            // lets it through.
            if(_tabId!=null&&!_tabId.equals(mtype)) return;
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            message.what = 0;
            message.setData( bundle );
            GetListHandler.sendMessage(message);
        }
    }

    /**
     * Requests the class list and always forwards the result, empty on failure, to
     * GetClassHandler.
     */
    class GetClassServiceHandler implements Runnable {
        String result ="";
        final String  group = "2";
        // 该线程用于向WebService发送请求并获取信息
        public void run()
        {
            try {
                String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=getClass";
                String data = "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
                result = PostHttp.RequstPostHttp(baseURL, data);
                } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            message.what = 0;
            message.setData(bundle);
            GetClassHandler.sendMessage(message);
        }
    }

    /**
     * Requests service information with group and token and forwards the result to handler.
     */
    class WebServiceHandler implements Runnable
    {
        private  String result ="";
        private String  group = "2";
        // 该线程用于向WebService发送请求并获取信息
        public void run()
        {
            try {
                String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_WholesaleInfo&a=getService";
                String data = "group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
                result = PostHttp.RequstPostHttp(baseURL, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            message.what = 0;
            message.setData( bundle );
            handler.sendMessage(message);
        }
    }

}
