/*
 * Bundles a set of access grants: one bean of EMR flags, one of PACS flags, and two Boolean flags
 * for all orders and all examinations. It can be built empty, from given parts, or with every flag
 * of both sub-beans and both totals set to one value.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 授权
 */

public class AuthorizeBean implements Serializable {

	private AuthorizeEmrBean authorizeEmrBean;
	private AuthorizePacsBean authorizePacsBean;
	private Boolean isAdviceAll = false;   //全部医嘱
	private Boolean isExamineAll = false;  //全部检查

	/**
	 * Leaves both sub-beans null and both totals false, so callers reading the sub-beans must set
	 * them first or check for null.
	 */
	public AuthorizeBean() {

	}

	/**
	 * The primitive boolean arguments are boxed into the Boolean fields, so this form never stores
	 * a null total.
	 */
	public AuthorizeBean(AuthorizeEmrBean authorizeEmrBean,AuthorizePacsBean authorizePacsBean,boolean isAdviceAll,boolean isExamineAll) {
		this.authorizeEmrBean = authorizeEmrBean;
		this.authorizePacsBean = authorizePacsBean;
		this.isAdviceAll = isAdviceAll;
		this.isExamineAll = isExamineAll;
	}

	/**
	 * Passes the same value to every argument of both sub-bean constructors, four for
	 * AuthorizeEmrBean and eleven for AuthorizePacsBean, and to both totals, so the result is
	 * uniformly all true or all false.
	 */
	public AuthorizeBean(boolean isAllTrue) {
		if(isAllTrue) {
			authorizeEmrBean = new AuthorizeEmrBean(true,true,true,true);
			authorizePacsBean = new AuthorizePacsBean(true,true,true,true,true,true,true,true,true,true,true);
			isAdviceAll = true;
			isExamineAll = true;
		}else {
			authorizeEmrBean = new AuthorizeEmrBean(false,false,false,false);
			authorizePacsBean = new AuthorizePacsBean(false,false,false,false,false,false,false,false,false,false,false);
			isAdviceAll = false;
			isExamineAll = false;
		}
	}

	public AuthorizeEmrBean getAuthorizeEmrBean() {
		return authorizeEmrBean;
	}

	public void setAuthorizeEmrBean(AuthorizeEmrBean authorizeEmrBean) {
		this.authorizeEmrBean = authorizeEmrBean;
	}

	public AuthorizePacsBean getAuthorizePacsBean() {
		return authorizePacsBean;
	}

	public void setAuthorizePacsBean(AuthorizePacsBean authorizePacsBean) {
		this.authorizePacsBean = authorizePacsBean;
	}

	public Boolean getIsAdviceAll() {
		return isAdviceAll;
	}

	public void setIsAdviceAll(Boolean isAdviceAll) {
		this.isAdviceAll = isAdviceAll;
	}

	public Boolean getIsExamineAll() {
		return isExamineAll;
	}

	public void setIsExamineAll(Boolean isExamineAll) {
		this.isExamineAll = isExamineAll;
	}
}
