/*
 * Shows a four-level cascading area picker inside a RelativeLayout: init inflates the layout,
 * fetches the top-level areas with parentid "0" and wires item clicks on the four ListViews. Each
 * click records the chosen area's id and name, empties the shared list, swaps which ListView is
 * visible and posts that id as parentid to fetch the next level. Each reply is checked through
 * Result for its error code, then handed to one of the initData methods, which append the areas to
 * the shared list and attach a new AddressAdapter to the matching ListView. Tapping tvSure passes
 * the four label texts and the last fetch id to the OnAddressCity listener.
 */
package com.prisaria.zydshoper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.City;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;

import java.util.ArrayList;
import java.util.List;

public class CeshiActivity extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Level-one list, filled by initData and hidden once one of its rows is clicked.
     */
    private ListView xlv;
    private TextView tvSure;
    /**
     * lv, lv1 and lv2 are levels two to four; each is made visible only when a row of the level
     * before it is clicked, and is filled by initDatas, initData1 and initData2 respectively.
     */
    private ListView lv;
    private ListView lv1;
    private ListView lv2;
    private TextView tv_sheng, tv_shi, tv_qu, tv_zhen;



    /**
     * Single backing list shared by every AddressAdapter and all four click handlers; it holds the
     * rows of the level currently shown, because each click clears it before the next reply is
     * appended. Click positions index into it, so it must match what the visible list displays.
     */
    private List<City.Area> list;
    private AddressAdapter mAdapter;
    /**
     * parentid sent for the top-level request.
     */
    private String cc="0";
    /**
     * Id, as a string, of the latest pick among the first three levels; it is both the parentid
     * for the next fetch and the code that sure() reports.
     */
    private String ca1;
    private City.Area care;
    private String sheng_name;
    private String shi_name;
    private String qu_name;
    /**
     * jie_code and jie_name come from the fourth level and feed no request; sure() reads the label
     * tv_zhen rather than jie_name.
     */
    private String jie_code;
    private String jie_name;

    public CeshiActivity(Context context) {
        super(context);
        init(context);
    }

    public CeshiActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CeshiActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor; the views must be found before getIntegralList runs, since its
     * reply sets an adapter on xlv. tv_shi and tv_zhen get no click listener.
     */
    private void init(Context context) {
        mContext = context;
        list = new ArrayList<>();
        View rootView = inflate(mContext, R.layout.address_picker_view, this);
        xlv = (ListView) rootView.findViewById(R.id.lv_task);
        tvSure = (TextView) rootView.findViewById(R.id.tvSure);
        lv = (ListView) rootView.findViewById(R.id.lv_two);
        lv1 = (ListView) rootView.findViewById(R.id.lv_three);
        lv2 = (ListView) rootView.findViewById(R.id.lv_four);

        tv_sheng = (TextView) rootView.findViewById(R.id.tv_sheng);

        tv_shi = (TextView) rootView.findViewById(R.id.tv_shi);

        tv_qu = (TextView) rootView.findViewById(R.id.tv_qu);

        tv_zhen = (TextView) rootView.findViewById(R.id.tv_zhen);



        tv_sheng.setOnClickListener(this);
        tv_qu.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // Sends the top-level request with parentid "0"; its reply fills xlv.
        getIntegralList(cc);
        initOnitem();
    }
    /**
     * Each handler reads the clicked row from the shared list before clearing it, so the get calls
     * must stay ahead of list.clear().
     */
    private void initOnitem() {
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: clicking position 2 whose area id is 11 sets ca1 to "11" and tv_sheng
                // to that row's name, hides xlv, shows lv and posts parentid=11; the reply then
                // refills list for lv.
                ca1 = list.get(position).getId()+"";
                sheng_name = list.get(position).getAreaname() + "";
                // Clearing here makes the next reply's addAll start from an empty list instead of
                // appending to the level-one rows.
                list.clear();
                xlv.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                tv_sheng.setText(sheng_name);
                getIntegralLists(ca1);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern one level down: the level-two pick overwrites ca1, so the level-one
                // id is no longer kept anywhere.
                ca1 = list.get(position).getId() + "";
                shi_name = list.get(position).getAreaname()+"";
                tv_shi.setText(shi_name);
                list.clear();
                lv.setVisibility(View.GONE);
                lv1.setVisibility(View.VISIBLE);
                getIntegralList1(ca1);
            }
        });
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The level-three id left in ca1 here is what sure() reports even after a
                // fourth-level pick, since that pick does not touch ca1.
                ca1 = list.get(position).getId() + "";
                qu_name = list.get(position).getAreaname()+"";
                tv_qu.setText(qu_name);
                list.clear();
                lv1.setVisibility(View.GONE);
                lv2.setVisibility(View.VISIBLE);
                getIntegralList2(ca1);
            }
        });
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Last level only records the pick and updates tv_zhen; it fetches nothing and
                // changes neither list nor visibility, so the user can pick again from the same
                // rows.
                jie_code = list.get(position).getId() + "";
                jie_name = list.get(position).getAreaname()+"";
                tv_zhen.setText(jie_name);


            }
        });
    }

    /**
     * Parses the level-one reply into City and fills list; it is called only after getIntegralList
     * has seen error 0. A null City, a null list or an empty list each show the no-data toast and
     * leave xlv without a new adapter. A Gson parse exception is not caught here and reaches the
     * catch in the calling onSuccess.
     */
    private void initData(String response) {
        Gson gson = new Gson();
        Log.i("dove",response);
        City city = gson.fromJson(response, City.class);
        if (city != null) {
            if (city.getList() != null) {
                if (city.getList().size() > 0) {
                    list.addAll(city.getList());
                    // A new adapter is made for each reply, but every one of them reads the same
                    // list field.
                    mAdapter = new AddressAdapter();
                    xlv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Same checks and toasts as initData, but the adapter goes on lv.
     */
    private void initDatas(String response) {
        Gson gson = new Gson();
        Log.i("dove",response);
        City city = gson.fromJson(response, City.class);
        if (city != null) {
            if (city.getList() != null) {
                if (city.getList().size() > 0) {
                    list.addAll(city.getList());
                    mAdapter = new AddressAdapter();
                    lv.setAdapter(mAdapter);
                } else {
                    Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Third-level counterpart of initData, attaching to lv1.
     */
    private void initData1(String response) {
        Gson gson = new Gson();
        Log.i("dove",response);
        City   city = gson.fromJson(response, City.class);
        if (city != null) {
            if (city.getList() != null) {
                if (city.getList().size() > 0) {
                    list.addAll(city.getList());
                    mAdapter = new AddressAdapter();

                    lv1.setAdapter(mAdapter);
                } else {
                    Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Fourth-level counterpart of initData, attaching to lv2.
     */
    private void initData2(String response) {
        Gson gson = new Gson();
        Log.i("dove",response);
        City city = gson.fromJson(response, City.class);
        if (city != null) {
            if (city.getList() != null) {
                if (city.getList().size() > 0) {
                    list.addAll(city.getList());
                    mAdapter = new AddressAdapter();

                    lv2.setAdapter(mAdapter);
                } else {
                    Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts parentid=cc to HandlerCode.getAreaName and routes the reply, which is parsed twice:
     * first as Result to read the error code, then inside initData as City. Error 0 fills the
     * list, error 1 shows the server message from ErrorResult, and any other code shows an empty
     * toast. A null Result or any exception while parsing or filling shows the backend-error
     * toast. A network failure only shows a toast and leaves list as it was.
     */
    private void getIntegralList(String cc) {
        OkHttpManager.Param[] params={new OkHttpManager.Param("parentid",cc)};
        Log.i("dove", HandlerCode.getAreaName);
        OkHttpManager.getInstance().postNet(HandlerCode.getAreaName, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onSuccess(String response) {
                Log.i("dove", "储值兑换记录-" + response);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            initData(response);
                        } else if(result.getError()==1){
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            // The + "" turns a null message into the text "null" instead of
                            // throwing.
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "后台数据异常",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, params);
    }

    /**
     * Same as getIntegralList except that success calls initDatas, so the reply lands in lv.
     */
    private void getIntegralLists(String ca) {
        OkHttpManager.Param[] params={new OkHttpManager.Param("parentid",ca)};
        Log.i("dove", HandlerCode.getAreaName);
        OkHttpManager.getInstance().postNet(HandlerCode.getAreaName, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onSuccess(String response) {
                Log.i("dove", "储值兑换记录-" + response);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            initDatas(response);
                        } else if(result.getError()==1){
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "后台数据异常",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, params);
    }

    /**
     * Same as getIntegralList, with initData1 and lv1.
     */
    private void getIntegralList1(String ca) {
        OkHttpManager.Param[] params={new OkHttpManager.Param("parentid",ca)};
        Log.i("dove", HandlerCode.getAreaName);
        OkHttpManager.getInstance().postNet(HandlerCode.getAreaName, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onSuccess(String response) {
                Log.i("dove", "储值兑换记录-" + response);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            initData1(response);
                        } else if(result.getError()==1){
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "后台数据异常",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, params);
    }
    /**
     * Same as getIntegralList, with initData2 and lv2.
     */
    private void getIntegralList2(String ca) {
        OkHttpManager.Param[] params={new OkHttpManager.Param("parentid",ca)};
        Log.i("dove", HandlerCode.getAreaName);
        OkHttpManager.getInstance().postNet(HandlerCode.getAreaName, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onSuccess(String response) {
                Log.i("dove", "储值兑换记录-" + response);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError() == 0) {
                            initData2(response);
                        } else if(result.getError()==1){
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "后台数据异常",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "后台数据异常",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, params);
    }

    /**
     * Only the tvSure id has a case; clicks from tv_sheng and tv_qu reach this switch but match
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvSure:
                sure();
                break;

        }
    }

    /**
     * Reports the choice only once the first and second levels have been picked; sheng_name and
     * shi_name stay null until their rows are clicked, so the third and fourth labels may still be
     * blank when the callback runs. It passes the trimmed label texts, not the stored names, with
     * ca1 as the code. With no listener set, a complete choice does nothing.
     */
    private void sure() {
        String sheng = tv_sheng.getText().toString().trim();
        String shi = tv_shi.getText().toString().trim();
        String qu = tv_qu.getText().toString().trim();
        String jie = tv_zhen.getText().toString().trim();
        if (sheng_name!=null&&shi_name!=null) {
            if (onAddressCity != null) {
                onAddressCity.onCityClick(sheng, shi, qu, jie, ca1);
            }
        } else {
            Toast.makeText(mContext, "地址还没有选完整", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Adapter over the shared list; every instance sees the same rows, and getItemId is just the
     * position.
     */
    class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder tag when one is given, so only new rows inflate
         * item_address_text; the + "" shows a null name as the text "null".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_text, null);
                vh.itemTvTitle = (TextView) convertView.findViewById(R.id.itemTvTitle);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            City.Area c = list.get(position);
            vh.itemTvTitle.setText(c.getAreaname() + "");
            return convertView;
        }

        class ViewHolder {
            TextView itemTvTitle;

        }
    }

    /**
     * 点击确定按钮时回调
     */
    public interface OnAddressPickerSureListener {
        void onSureClick(String sheng, String shi, String qu, String zhen);
    }

    private OnAddressPickerSureListener mOnAddressPickerSureListener;
    public CeshiActivity.OnAddressCity onAddressCity;

    /**
     * 确认选择时回调省、市、区、街道名称和最后选中的区域编号
     */
    public interface OnAddressCity {
       /**
        * c receives ca1 from sure().
        */
       void onCityClick(String sheng, String shi, String qu, String zhen,String c);
    }

    /**
     * Registers the listener that sure() calls; a later call replaces it, and passing null means a
     * complete choice triggers nothing.
     */
    public void setOnAddressPickerSure(CeshiActivity.OnAddressCity listener) {
        this.onAddressCity = listener;

    }
}
