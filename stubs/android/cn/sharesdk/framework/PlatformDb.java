/* Stand-in for ShareSDK's PlatformDb: the third-party account that Platform.showUser found. Called members only. */
package cn.sharesdk.framework;

public class PlatformDb {

    String userId;
    String userName;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
