/*
 * Wraps the JoinRoom data from a successful join, whose base64 string the activity uses as the
 * streaming token.
 */
package com.beltetec.cloud.ui.play;

import com.beltetec.cloud.data.model.JoinRoom;

/**
 * 加入房间成功后返回给界面的数据。
 */
class PlayView {
    private JoinRoom joinRoom;

    PlayView(JoinRoom joinRoom) {
        this.joinRoom = joinRoom;
    }

    JoinRoom getJoinRoom() {
        return joinRoom;
    }
}
