/*
 * Every public field becomes a JSON key of the same name, so renaming one changes the request the
 * server receives.
 */
package com.calnonor.intelligent.communit.requestbean;

/** The 1007 request (user info update), sent as JSON. */
public class UserInfoRequestBean {
	public String bizCode;
	public infoData data;

	public class infoData {
		public String nickname;
		public String sex;
		public String userid;
		public String userimg;
	}
}
