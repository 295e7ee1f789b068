package com.sf.sdk;

import android.app.Activity;

import com.sf.sdk.data.SFGameSnapshot;
import com.sf.sdk.data.SFLeaderboard;
import com.sf.sdk.data.SFMailData;
import com.sf.sdk.data.SFSnapshotMetadata;

import java.util.List;

/**
 * 游戏服务接口，提供排行榜、邮件、存档等游戏相关功能。
 * <p>
 * 异步接口通过 {@link SFRequestResultListener} 回调。
 */
public interface SFGameService {

    /**
     * 获取当前 GameService 绑定的 Activity。
     */
    Activity getActivity();

    /**
     * 提交玩家分数。
     *
     * @param leaderboard 排行榜数据
     * @param callback    分数提交结果
     */
    void submitPlayerScore(SFLeaderboard leaderboard, SFRequestResultListener<SFLeaderboard> callback);

    /**
     * 获取当前玩家指定榜单的数据
     *
     * @param leaderboard 排行榜 Key
     * @param callback    榜单数据
     */
    void getLeaderboard(String leaderboard, SFRequestResultListener<SFLeaderboard> callback);

    /**
     * 获取指定榜单的排名数据
     *
     * @param leaderboard 排行榜 Key
     * @param topCount    榜单数量
     * @param timeSpan    时间段
     * @param callback    榜单数据
     */
    void getLeaderboards(String leaderboard, int topCount, long timeSpan, SFRequestResultListener<List<SFLeaderboard>> callback);

    /**
     * 获取当前账号所有邮件
     *
     * @param callback 邮件数据
     */
    void getPlayerMails(SFRequestResultListener<List<SFMailData>> callback);

    /**
     * 写入游戏存档。
     *
     * @param saveName 存档名称
     * @param snapshot 存档数据 byte[]
     * @param force    是否强制写入
     * @param callback 存档结果
     */
    void writeSnapshot(String saveName, byte[] snapshot, boolean force, SFRequestResultListener<SFGameSnapshot> callback);


    /**
     * 写入游戏存档。
     *
     * @param saveName    存档名称
     * @param snapshot    存档数据 byte[]
     * @param snapshotSfx 存档元数据
     * @param force       是否强制写入
     * @param callback    存档结果
     */
    void writeSnapshot(String saveName, byte[] snapshot, SFSnapshotMetadata snapshotSfx, boolean force, SFRequestResultListener<SFGameSnapshot> callback);

    /**
     * 读取游戏存档
     *
     * @param saveName 存档名称
     * @param force    是否强制读取
     * @param callback 返回游戏存档
     */
    void readSnapshots(String saveName, boolean force, SFRequestResultListener<SFGameSnapshot> callback);

    /**
     * 删除存档
     *
     * @param metadata       存档标识
     * @param isDeleteAccess 删除选项
     * @param callback       删除结果
     */
    void deleteSnapshot(String metadata, boolean isDeleteAccess, SFRequestResultListener<String> callback);
}
