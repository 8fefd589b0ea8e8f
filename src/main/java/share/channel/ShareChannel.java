/*
 * Share operations: create or revoke a public link, and check whether apps are installed.
 */
package share.channel;

import com.evernote.share.channel.ShareType;

public interface ShareChannel {

    /**
     * 生成分享链接
     */
    void shareForPublic(ShareType shareType);

    /**
     * 取消分享
     */
    void stopSharing();

    boolean isWeChatInstalled();

    boolean isQqInstalled();
}
