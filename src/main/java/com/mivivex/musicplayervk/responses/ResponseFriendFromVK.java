/*
 * Wrapper whose response field holds the friend list object; with no constructor it stays null
 * until set.
 */
package com.mivivex.musicplayervk.responses;

/*
Класс для хранения ответа от бэка
 */
public class ResponseFriendFromVK  {

    private ResponseFriend response;

    public ResponseFriend getResponse() {
        return response;
    }

    public void setResponse(ResponseFriend response) {
        this.response = response;
    }
}
