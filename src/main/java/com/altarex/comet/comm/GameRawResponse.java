/*
 * Holds one server reply: JSON contents, status and reason text, plus the id and name of the
 * command it answers and its own response id.
 */
package com.altarex.comet.comm;

public class GameRawResponse {

    public String contentsJSON;
    public String status;
    public String reason;

    public int originalCmdId;
    public String originalCmdName;
    public int responseId;

    public GameRawResponse() {
        //do nothing
    }
}
