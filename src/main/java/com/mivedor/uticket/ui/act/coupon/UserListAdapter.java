/*
 * Lists users and reports the one that was tapped to a UserSelectListener. getView fills a holder
 * stored as the row's tag, and each row's click calls notifySelected with its own position. That
 * method looks the user up, tells the listener if one is set, and redraws. When showUserName is on
 * and positionNm is present, the name is shown through Html.fromHtml with the position name in
 * bold.
 */
package com.mivedor.uticket.ui.act.coupon;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.Models;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList users;
	private int mode;
	private UserSelectListener listener = null;
	private boolean showUserName = false;

	// 행의 태그(UserViewHolder)에서 사용자를 꺼내 알림
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				// Expects the tapped view's tag to be a UserViewHolder, which only the outer row
				// view from getView carries, and takes the user from the name text's tag.
				Models.UserInfo user = (Models.UserInfo) ((UserViewHolder) v.getTag()).nameText.getTag();
				listener.onUserSelected(user);
			}
			notifyDataSetChanged();
		}
	};

	public UserListAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
		users = new ArrayList();
	}

	/**
	 * Appends and redraws at once.
	 */
	public void addUsers(ArrayList users) {
		this.users.addAll(users);
		notifyDataSetChanged();
	}

	public void clearUsers() {
		this.users.clear();
		notifyDataSetChanged();
	}

	public void setListener(UserSelectListener listener) {
		this.listener = listener;
	}

	public void setShowUserName(boolean value) {
		this.showUserName = value;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	public class UserViewHolder {
		private View rowView;
		private TextView nameText;
		private TextView phoneText;
		private TextView partText;
		
		/**
		 * Leaves partText visibility alone, because getView sets it again on every bind.
		 */
		public void reset() {
			this.nameText.setText("");
			this.phoneText.setText("");
			this.partText.setText("");
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserViewHolder vh;
		View v;
		
		if (convertView == null) {
			vh = new UserViewHolder();
			v = View.inflate(parent.getContext(), R.layout.item_user, null);
			vh.rowView = v.findViewById(R.id.v_row);
			vh.nameText = (TextView) v.findViewById(R.id.tv_name);
			vh.phoneText = (TextView) v.findViewById(R.id.tv_phone);
			vh.partText = (TextView) v.findViewById(R.id.tv_part);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (UserViewHolder) convertView.getTag();
			vh.reset();
		}

		Models.UserInfo user = (Models.UserInfo) users.get(position);
		
		// usrNm must be non-null, since it is trimmed before use.
		String userName = user.usrNm.trim();
		String username2 = userName;
		if (showUserName && !TextUtils.isEmpty(user.positionNm)) {
			// Example: positionNm " Lead " and usrNm "User1 " give "<b>Lead</b> User1", shown with
			// "Lead" in bold.
			username2 = "<b>" + user.positionNm.trim() + "</b> " + userName;
		}
		// Storing the user on the name view lets a handler that has only the holder find it.
		vh.nameText.setTag(user);
		vh.nameText.setText(Html.fromHtml(username2));
		// A null hpNum is shown as "(null)" by string concatenation.
		vh.phoneText.setText("(" + user.hpNum + ")");
		// A null part is bound as empty text; the visibility check below hides it.
		vh.partText.setText(user.usrPart == null ? "" : user.usrPart.trim());
		vh.partText.setVisibility(TextUtils.isEmpty(user.usrPart) ? View.GONE : View.VISIBLE);
		// A new listener is made on each bind and captures this call's position, so a recycled row
		// reports the user it shows now.
		vh.rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifySelected(position);
			}
		});

		return v;
	}

	/**
	 * position must be a valid index into users, or get throws.
	 */
	public void notifySelected(int position) {
		if (listener != null) {
			Models.UserInfo userInfo = (Models.UserInfo) users.get(position);
			listener.onUserSelected(userInfo);
		}
		this.notifyDataSetChanged();
	}

	public interface UserSelectListener {
		void onUserSelected(Models.UserInfo friend);
	}

}
