/*
 * Binds a list of CommentBean entries to list rows, each row showing the commenter's name, a
 * formatted time, the comment text, and a star rating drawn as five checkboxes. The list passed to
 * the constructor is kept by reference and read on every getCount, getItem and getView call, so
 * each bind shows whatever the list holds at that moment.
 */
package com.calrafen.fastinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrafen.fastinfo.Bean.CommentBean;
import com.calrafen.fastinfo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**                         
 *  个人信用评价评论Adapter
 *  
*/
public class PersonalIntegrityCommentsAdapter extends BaseAdapter {

	private List<CommentBean> comments;
	private Context context;
	
	public PersonalIntegrityCommentsAdapter( List<CommentBean> comments,Context context) {
		this.comments=comments;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=null;
		// A recycled row keeps no state from its previous comment, because every text and every
		// checkbox is set again below.
		if(convertView!=null){
			v=convertView;
		}else{
			v=LayoutInflater.from(context).inflate(R.layout.adapter_personalintegritycomments, null);
		}
		TextView tvname=(TextView) v.findViewById(R.id.tv_comment_name);
		TextView tvtime=(TextView) v.findViewById(R.id.tv_comment_time);
		TextView tvtext=(TextView) v.findViewById(R.id.tv_comment_text);
		CheckBox cb1=(CheckBox) v.findViewById(R.id.cb_comment1);
		CheckBox cb2=(CheckBox) v.findViewById(R.id.cb_comment2);
		CheckBox cb3=(CheckBox) v.findViewById(R.id.cb_comment3);
		CheckBox cb4=(CheckBox) v.findViewById(R.id.cb_comment4);
		CheckBox cb5=(CheckBox) v.findViewById(R.id.cb_comment5);
		tvname.setText(comments.get(position).getName());
		//安卓时间戳默认是毫秒的，所以取到的返回时间应该乘以1000
		String time=comments.get(position).getTime();
		// The no-argument SimpleDateFormat uses the default pattern for the device's default
		// locale, so the shown format follows the device settings.
		SimpleDateFormat sdf=new SimpleDateFormat();
		// The time string must be a whole number of seconds; for example "120" becomes 120000 ms,
		// and a null or non-numeric value makes Long.parseLong throw.
		String date=sdf.format(new Date(Long.parseLong(time)*1000));
		tvtime.setText(date);
		tvtext.setText(comments.get(position).getText());
		// star must be non-null, since it is compared with equals below.
		String star=comments.get(position).getStar();
		// 复用的视图先清除上一条的星级
		cb1.setChecked(false);
		cb2.setChecked(false);
		cb3.setChecked(false);
		cb4.setChecked(false);
		cb5.setChecked(false);
		// Each match checks boxes 1 to n, so "3" checks cb1 to cb3; any other value, such as "0"
		// or "6", leaves all five boxes cleared from the step above.
		if(star.equals("1")){
			cb1.setChecked(true);
		}
		if(star.equals("2")){
			cb1.setChecked(true);
			cb2.setChecked(true);
		}
		if(star.equals("3")){
			cb1.setChecked(true);
			cb2.setChecked(true);
			cb3.setChecked(true);
		}
		if(star.equals("4")){
			cb1.setChecked(true);
			cb2.setChecked(true);
			cb3.setChecked(true);
			cb4.setChecked(true);
		}
		if(star.equals("5")){
			cb1.setChecked(true);
			cb2.setChecked(true);
			cb3.setChecked(true);
			cb4.setChecked(true);
			cb5.setChecked(true);
		}
		return v;
	}

}
