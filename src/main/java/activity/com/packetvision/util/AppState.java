/*
 * A process-wide static holder for the user's role, with no guard on concurrent access.
 */
package activity.com.packetvision.util;

public class AppState {
	/** 用户角色，3 为代理商 */
	public static int userType;
}
