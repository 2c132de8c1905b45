/*
 * Sends the game's commands to a server API and reads back results that update game state and the
 * local database. Each command builds a semicolon-joined string or a params object, which
 * doSendCommand serializes into a wrapper and posts through sendApiCommand. Responses come back on
 * the HTTP listener thread and are handed to the render thread, where processSuccessRequest parses
 * them and routes the contents by command name before calling the caller's callback. Downloaded
 * scenarios are kept in lastDownloadedScenariosList and lastDownloadedScenariosMs for other code
 * to read, and play-data requests are throttled to one per half hour.
 */
package com.altarex.comet.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.altarex.comet.CometGame;
import com.altarex.comet.comm.ApiGetRequestCallback;
import com.altarex.comet.comm.ApiPostRequestCallback;
import com.altarex.comet.comm.CometGetRandomScenariosResponse;
import com.altarex.comet.comm.CometPlayableScenarioDataClientView;
import com.altarex.comet.comm.CometRequestPlayDataResponse;
import com.altarex.comet.comm.CometSaveScenarioResponse;
import com.altarex.comet.comm.CometWorldPlayDataOfScenarioClientView;
import com.altarex.comet.comm.GameRawResponse;
import com.altarex.comet.comm.MobileCommandWrapper;
import com.altarex.comet.comm.params.CometGenericParams;
import com.altarex.comet.comm.params.CometGenericStringParams;
import com.altarex.comet.comm.params.CometNewLaunchDataCmdParams;
import com.altarex.comet.comm.params.CometRequestPlayDataCmdParams;
import com.altarex.comet.model.entity.CometRecentLaunchesPerScenario;
import com.altarex.comet.model.entity.CometScenarioId;
import com.altarex.comet.model.entity.rawdef.CometBodyRawPlacement;
import com.altarex.comet.model.entity.rawdef.CometScenarioRawDef;
import com.altarex.comet.model.type.CometBodyType;
import com.altarex.comet.model.type.CometCosmicPlacementType;
import com.altarex.comet.model.type.CometScenarioDefType;
import com.altarex.comet.model.type.CometScenarioIdType;
import com.altarex.comet.model.type.CometServerCommandType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CometApiManager{

    private final CometGame cometGame;
    /**
     * Configures the shared mapper. Field initializers run before this body, so jsonMapper already
     * exists. Any-visibility on fields lets private fields be read and written without getters or
     * setters. Ignoring unknown properties keeps parsing working when the server adds fields.
     * Allowing empty beans lets parameter objects with no properties serialize instead of
     * throwing.
     */
    public CometApiManager(CometGame cometGame) {
        this.cometGame = cometGame;
        jsonMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    //region JSON Serializer
    public final ObjectMapper jsonMapper = new ObjectMapper();
    //endregion

    //region HTTP post request
    @SuppressWarnings("all")
    public void sendApiCommand(String commandData, final ApiPostRequestCallback uiCallback) {
        // Posts commandData as the request body to the runtime API URL. The outcome always reaches
        // uiCallback through exactly one of onCommException or processSuccessRequest. Only a 2xx
        // status goes on to JSON parsing.
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        httpRequest.setUrl(this.cometGame.runtimeManager.getServerApiUrl());
        httpRequest.setContent(commandData);
        // Timeout is in milliseconds, so the request gives up after 15 seconds and then ends in
        // failed() or cancelled().
        httpRequest.setTimeOut(15000);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener(){
            // libGDX calls these listener methods off the render thread, so each result is passed
            // to Gdx.app.postRunnable before it reaches game and UI code.
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse){
                final String responseString;
                final HttpStatus responseStatus;
                // Reading the body can throw, for example on a broken stream. In that case the
                // call is logged and reported as a comm exception, and the status is never
                // checked.
                try{
                    responseString = httpResponse.getResultAsString();
                    responseStatus = httpResponse.getStatus();
                } catch(Exception e){
                    CometErrorManager.logHandledException("API_HANDLE_HTTP_RESP_PARSE_EXCEPT", e);
                    uiCallback.onCommException(new RuntimeException("HTTP Parse Exception"));
                    return;
                }

                // Accepts 200 through 299. A 204 with an empty body still reaches
                // processSuccessRequest, which then reports NULL_RESPONSE.
                if(responseStatus.getStatusCode() > 199 && responseStatus.getStatusCode() < 300){
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            processSuccessRequest(responseString, responseStatus, uiCallback);
                        }
                    });
                } else{
                    CometErrorManager.logHandledException("API_HANDLE_HTTP_RESP_NOT_SUCCESS_200", "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            uiCallback.onCommException(new RuntimeException("HTTP non-success return"));
                        }
                    });
                }
            }

            @Override
            public void failed(final Throwable t){
                CometErrorManager.logHandledException("API_SEND_HTTP_ERROR", t);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onCommException(t);
                    }
                });
            }

            // A cancelled request is reported with a null throwable, so callbacks must accept null
            // in onCommException.
            @Override
            public void cancelled(){
                CometErrorManager.logHandledException("API_SEND_HTTP_CANCELLED");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onCommException(null);
                    }
                });
            }
        });
    }

    /**
     * Runs on the render thread. It first writes any response contents into game state (scenario
     * list, play data, database names) and only then calls onResponseOK or onResponseNOK.
     * Callbacks can therefore read the updated state straight away.
     */
    private void processSuccessRequest(String responseString, HttpStatus responseStatus, ApiPostRequestCallback uiCallback) {
        // An empty or missing body is treated as a server-level rejection with code NULL_RESPONSE
        // and no parsed response. It is not treated as a comm failure.
        if(responseString == null || responseString.length() == 0){
            CometErrorManager.logHandledException("API_NULL_RESPONSE");
            uiCallback.onResponseNOK("NULL_RESPONSE", null);
            return;
        }

        if(responseStatus.getStatusCode() > 199 && responseStatus.getStatusCode() < 300) {
            final GameRawResponse cmdRawResponse;
            try{
                cmdRawResponse = jsonMapper.readValue(responseString, GameRawResponse.class);
            } catch (Exception e){
                CometErrorManager.logHandledException("API_ERROR_PARSING_RESPONSE_JSON", "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
                uiCallback.onCommException(e);
                return;
            }

            // Contents are applied only for the three command names checked here. Other commands,
            // or empty contentsJSON, go straight to the status check. The status check does not
            // depend on whether the contents were applied, and contents are parsed even when the
            // status is not OK.
            if(cmdRawResponse.contentsJSON != null && cmdRawResponse.contentsJSON.length() > 0){
                if (cmdRawResponse.originalCmdName.equals(CometServerCommandType.DOWNLOAD_SCENARIOS_FOR_APPROVAL.commandName)) {
                    readDownloadedScenarios(cmdRawResponse.contentsJSON);
                } else if (cmdRawResponse.originalCmdName.equals(CometServerCommandType.REQUEST_PLAY_DATA.commandName)) {
                    readReceivedPlayData(cmdRawResponse.contentsJSON);
                } else if (cmdRawResponse.originalCmdName.equals(CometServerCommandType.SAVE_SCENARIO.commandName)) {
                    readSaveScenarioServerName(cmdRawResponse.contentsJSON);
                }
            }

            // The status match ignores case, so "ok" and "OK" both count as success. Any other
            // value passes the server's reason to onResponseNOK.
            if(cmdRawResponse.status.equalsIgnoreCase("OK")){
                uiCallback.onResponseOK(cmdRawResponse);
            } else{
                uiCallback.onResponseNOK(cmdRawResponse.reason, cmdRawResponse);
            }
        } else{
            CometErrorManager.logHandledException("API_ERROR_HTTP_RESPONSE_NOT_SUCCESSFUL_200", "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
            uiCallback.onCommException(null);
        }
    }
    //endregion

    //region other API calls
    public long lastDownloadedScenariosMs = 0;
    /**
     * Stays null until the first download. After any download attempt it holds a new list, and
     * that list is empty if parsing failed.
     */
    public List<CometScenarioRawDef> lastDownloadedScenariosList = null;

    /**
     * Set when a player scenario is submitted, before the server replies, so it names the last
     * attempted submission.
     */
    public String lastPlayerScenarioSubmittedToServerToken = null;
    public String pendingSubmitToServerScenarioToken = null;

    /**
     * Starts at 0, so the first doRequestPlayData call always passes the half-hour throttle.
     */
    private long lastRequestPlayDataMs;

    /**
     * Sends in two stages. The params object is serialized to a JSON string, and that string is
     * then embedded as a field of a MobileCommandWrapper, which is serialized again. The server
     * therefore receives params as a string inside the outer JSON. A serialization error is
     * reported synchronously on the calling thread, and nothing is sent.
     */
    private void doSendCommand(CometServerCommandType cmdType, CometGenericParams cmdParams, ApiPostRequestCallback uiCallback){
        String jsonParams;
        try{
            jsonParams = jsonMapper.writeValueAsString(cmdParams);
        } catch (Exception e){
            CometErrorManager.logHandledException("API_PARAMS_JSON", e);
            uiCallback.onCommException(e);
            return;
        }
        String commandData;
        try{
            commandData = jsonMapper.writeValueAsString(new MobileCommandWrapper(cmdType.commandName, jsonParams));
        } catch(Exception e){
            uiCallback.onCommException(e);
            return;
        }
        sendApiCommand(commandData, uiCallback);
    }

    /**
     * Builds "CMT;<scenToken>;<matchToken>;A" to approve or ending in ";R" to reject. It relies on
     * cometGame.currentMatch being set to the scenario under review.
     */
    private String buildCmdParamsApproveScenario(boolean isApprove){
        List<String> cleanParams = new ArrayList<>();
        cleanParams.add("CMT");
        cleanParams.add("" + cometGame.currentMatch.scenarioId.scenToken);
        cleanParams.add("" + cometGame.currentMatch.matchToken);
        cleanParams.add(isApprove ? "A" : "R");

        // The joiner adds ";" before every item except the first, including before empty items. So
        // ["CMT", "x"] becomes "CMT;x" and ["CMT", ""] becomes "CMT;".
        String scenarioString = "";
        for(String cleanParam : cleanParams){
            if(scenarioString.length() > 0){
                scenarioString += ";";
            }
            scenarioString += cleanParam;
        }
        return scenarioString;
    }

    /**
     * Builds the save payload: CMT, scenario token, scenario name, player name, available star
     * placements, number of fixed placements, then five fields for each fixed placement. For
     * example, 3 stars and one fixed body give "CMT;tok;Ann #4;Ann;3;1;TYPE;x1;y1;x2;y2".
     */
    private String buildCmdParamsSaveScenario(String gamesApiPlayerName, CometScenarioRawDef scenarioDef){
        String sendScenName = createScenarioNameWithPlayerName(scenarioDef.scenNumInCateg);
        sendScenName = fixElementName(sendScenName);

        // Names are user text, so any ';' is replaced with a space to keep the field count intact
        // on the receiving side.
        gamesApiPlayerName = fixElementName(gamesApiPlayerName);

        List<String> cleanParams = new ArrayList<>();

        // Only the count is needed here, because it must precede the placement fields. The second
        // loop below emits those fields with the same FIXED_PLACEMENT filter, so count and emitted
        // groups always agree.
        int countOfFixedPlacements = 0;
        for(CometBodyRawPlacement placement : scenarioDef.placements){
            switch(placement.getPlacementType()){
                case FIXED_PLACEMENT:
                    countOfFixedPlacements++;
            }
        }

        cleanParams.add("CMT");
        cleanParams.add(scenarioDef.scenarioId.scenToken);
        cleanParams.add(sendScenName);
        cleanParams.add(gamesApiPlayerName);
        cleanParams.add(scenarioDef.numAvailStarPlacements+"");
        cleanParams.add(countOfFixedPlacements+"");

        for(CometBodyRawPlacement fixedPlacement : scenarioDef.placements){
            if(fixedPlacement.getPlacementType() == CometCosmicPlacementType.FIXED_PLACEMENT) {
                cleanParams.add(fixedPlacement.bodyType.name());
                cleanParams.add(fixedPlacement.posStartX + "");
                cleanParams.add(fixedPlacement.posStartY + "");
                cleanParams.add(fixedPlacement.posEndX + "");
                cleanParams.add(fixedPlacement.posEndY + "");
            }
        }

        String scenarioString = "";
        for(String cleanParam : cleanParams){
            if(scenarioString.length() > 0){
                scenarioString += ";";
            }
            scenarioString += cleanParam;
        }
        return scenarioString;
    }

    /**
     * Names the scenario after the stored player name and its number in its category, e.g. "Ann
     * #4". It falls back to "Player #4" when no name is stored.
     */
    private String createScenarioNameWithPlayerName(int scenarioNumInCateg){
        String gamesApiPlayerName = cometGame.prefsManager.getGamesApiPlayerName();
        if(gamesApiPlayerName == null || gamesApiPlayerName.length() == 0){
            gamesApiPlayerName = "Player";
        }
        return gamesApiPlayerName + " #" + scenarioNumInCateg;
    }

    /**
     * Null becomes an empty field rather than the text "null". For example, "a;b" becomes "a b".
     */
    private String fixElementName(String elementName){
        if(elementName == null){
            elementName = "";
        }
        return elementName.replace(';', ' ');
    }

    /**
     * Yields "CMT;A" in approval mode and "CMT;" otherwise, because the joiner still adds the
     * separator before the empty second item.
     */
    private String buildCmdParamsDownloadScenarios(){
        List<String> cleanParams = new ArrayList<>();
        boolean wantsApprovalMode = cometGame.adminMode.isApprovalMode;

        cleanParams.add("CMT");
        cleanParams.add(wantsApprovalMode ? "A":"");

        String scenarioString = "";
        for(String cleanParam : cleanParams){
            if(scenarioString.length() > 0){
                scenarioString += ";";
            }
            scenarioString += cleanParam;
        }

        return scenarioString;
    }

    /**
     * Stores the server-assigned name for the submitted scenario token. A parse failure is only
     * logged, so the callback still fires without the name being updated.
     */
    private void readSaveScenarioServerName(String contentsJSON) {
        try {
            CometSaveScenarioResponse saveScenResp = jsonMapper.readValue(contentsJSON, CometSaveScenarioResponse.class);
            cometGame.databaseManager.updateSubmittedScenarioName(saveScenResp.scenarioToken, saveScenResp.serverScenName);
        } catch(Exception e){
            CometErrorManager.logHandledException("REQ_PLAY_DATA_READ_RESP_JSON_EXCEPT", e);
        }
    }

    /**
     * Updates admin mode from the response, then writes the server's play data for each scenario
     * into the database. Entries without a scenario token are skipped. If an exception occurs
     * partway, rows already written stay written.
     */
    public void readReceivedPlayData(String contentsJSON){
        try{
            CometRequestPlayDataResponse playDataResp = jsonMapper.readValue(contentsJSON, CometRequestPlayDataResponse.class);
            cometGame.updateAdminMode(playDataResp.a);

            for(CometWorldPlayDataOfScenarioClientView scenPlayData : playDataResp.worldPlayDataList){
                if(scenPlayData.scenIdToken != null) {
                    cometGame.databaseManager.updateServerWorldPlayData(scenPlayData);
                }
            }
        } catch(Exception e){
            CometErrorManager.logHandledException("REQ_PLAY_DATA_READ_RESP_JSON_EXCEPT", e);
        }
    }
    /**
     * Used by both the approval download (POST) and the play download (GET). The timestamp is
     * cleared and the list emptied before parsing, and the time is set only after every scenario
     * converts. A nonzero lastDownloadedScenariosMs therefore means the list is complete.
     */
    public void readDownloadedScenarios(String contentsJSON){
        try{
            lastDownloadedScenariosMs = 0;
            lastDownloadedScenariosList = new ArrayList<CometScenarioRawDef>();

            CometGetRandomScenariosResponse downloadResp = jsonMapper.readValue(contentsJSON, CometGetRandomScenariosResponse.class);
            cometGame.updateAdminMode(downloadResp.a);

            for(CometPlayableScenarioDataClientView scenario : downloadResp.scenarios){
                lastDownloadedScenariosList.add(convertScenarioClientViewToRaw(scenario));
            }
            lastDownloadedScenariosMs = System.currentTimeMillis();
        } catch(Exception e){
            CometErrorManager.logHandledException("DOWNLOAD_SCENARIOS_READ_RESP_JSON_EXCEPT", e);
        }
    }

    /**
     * Wraps a server scenario as a temporary downloaded scenario with fixed default tuning values
     * and the server's stats. Each placement comes from the parallel placem* arrays at index i.
     * The loop length comes from placemBodyType, so the other arrays must be at least as long.
     */
    private CometScenarioRawDef convertScenarioClientViewToRaw(CometPlayableScenarioDataClientView scenarioClientView) {
        CometScenarioId scenarioId = new CometScenarioId(scenarioClientView.scenarioToken, CometScenarioIdType.CUSTOM_DOWNLOADED);
        CometScenarioRawDef scenarioRawDef = new CometScenarioRawDef(scenarioId, 0, 40.0F, 5.0F,
                0, scenarioClientView.scenarioName, CometScenarioDefType.CUSTOM_DOWNLOADED_TEMPORARY, false,
                scenarioClientView.timesPlayed, scenarioClientView.numAvailStars, scenarioClientView.successRate, scenarioClientView.pendingApproval);
        for(int i = 0; i < scenarioClientView.placemBodyType.length; i++){
            scenarioRawDef.placements.add(new CometBodyRawPlacement(scenarioId, CometBodyType.fromName(scenarioClientView.placemBodyType[i]), scenarioClientView.placemStartX[i], scenarioClientView.placemStartY[i],
                    scenarioClientView.placemEndX[i], scenarioClientView.placemEndY[i], true));
        }
        return scenarioRawDef;
    }
    //endregion

    //region API command call methods
    public void doSendScenarioToServer(String scenarioToSendToken, ApiPostRequestCallback remoteCommCallback) {
        // Without a connection the callback hears onFailedNoInternet synchronously and nothing is
        // sent.
        if(!cometGame.hasInternetConnection()){
            remoteCommCallback.onFailedNoInternet();
            return;
        }

        String playerId = cometGame.prefsManager.getGamesApiPlayerId();
        String playerName = cometGame.prefsManager.getGamesApiPlayerName();
        // Submitting needs both a games-API player id and name. If either is null or empty, the
        // call reports a comm exception with a null throwable.
        if(playerId == null || playerName == null || playerId.length() == 0 || playerName.length() == 0){
            remoteCommCallback.onCommException(null);
            return;
        }

        // Recorded before the request, so it is set even if the send later fails.
        lastPlayerScenarioSubmittedToServerToken = scenarioToSendToken;
        final CometScenarioRawDef scenarioDef = cometGame.interMatchManager.getScenarioRawDef(new CometScenarioId(scenarioToSendToken, CometScenarioIdType.CUSTOM_PLAYER));

        CometGenericStringParams commandParams = new CometGenericStringParams(cometGame, buildCmdParamsSaveScenario(playerName, scenarioDef));
        doSendCommand(CometServerCommandType.SAVE_SCENARIO, commandParams, remoteCommCallback);
    }

    /**
     * Approves or rejects the scenario of the current match. See buildCmdParamsApproveScenario for
     * the payload.
     */
    public void doScenarioApproval(boolean isApprove, ApiPostRequestCallback remoteCommCallback) {
        if(!cometGame.hasInternetConnection()){
            remoteCommCallback.onFailedNoInternet();
            return;
        }
        CometGenericStringParams commandParams = new CometGenericStringParams(cometGame, buildCmdParamsApproveScenario(isApprove));
        doSendCommand(CometServerCommandType.SCENARIO_APPROVAL, commandParams, remoteCommCallback);
    }

    /**
     * The reply is parsed by processSuccessRequest into lastDownloadedScenariosList before the
     * callback runs.
     */
    public void doDownloadScenariosForApproval(ApiPostRequestCallback remoteCommCallback) {
        if(!cometGame.hasInternetConnection()){
            remoteCommCallback.onFailedNoInternet();
            return;
        }

        CometGenericStringParams commandParams = new CometGenericStringParams(cometGame, buildCmdParamsDownloadScenarios());
        doSendCommand(CometServerCommandType.DOWNLOAD_SCENARIOS_FOR_APPROVAL, commandParams, remoteCommCallback);
    }

    /**
     * Fire-and-forget request whose results are applied to the database through
     * processSuccessRequest. Its callback only logs. The call returns silently when offline or
     * throttled.
     */
    public void doRequestPlayData() {
        if(!cometGame.hasInternetConnection()) return;
        // 1800000 ms is 30 minutes. The timestamp is set before sending, so a failed request still
        // blocks retries until the window ends.
        if(lastRequestPlayDataMs + 1800000 > System.currentTimeMillis()) return;
        lastRequestPlayDataMs = System.currentTimeMillis();

        // Sends at most 50 locally stored downloaded-scenario tokens. They are chosen randomly
        // when there are more.
        List<String> downloadedScenTokens = getMaxxedDownloadedScenariosTokens(50);

        CometRequestPlayDataCmdParams commandParams = new CometRequestPlayDataCmdParams(cometGame, downloadedScenTokens);
        doSendCommand(CometServerCommandType.REQUEST_PLAY_DATA, commandParams, new ApiPostRequestCallback() {
            @Override
            public void onResponseOK(GameRawResponse cmdRawResponse) {

            }

            @Override
            public void onResponseNOK(String errorCode, GameRawResponse cmdRawResponse) {
                Gdx.app.log(this.getClass().getName(), "onResponseNOK - Error: " + errorCode);
            }

            @Override
            public void onCommException(Throwable exception) {
                Gdx.app.log(this.getClass().getName(), "onCommException - except: ", exception);
            }

            @Override
            public void onFailedNoInternet() {

            }
        });
    }

    /**
     * Trims the token list by removing random entries until it holds maxCount. For example, 60
     * tokens take 10 removals. The list from databaseManager is changed in place and returned. The
     * 10000-try cap bounds the loop.
     */
    private List<String> getMaxxedDownloadedScenariosTokens(int maxCount){
        List<String> scenTokens = cometGame.databaseManager.getDownloadedScenariosTokens();

        // Seeded from the clock, so which tokens are dropped varies from call to call.
        Random rand = new Random(System.currentTimeMillis());
        int numTries = 0;
        while(scenTokens.size() > maxCount && numTries < 10000) {
            scenTokens.remove(rand.nextInt(scenTokens.size()));
            numTries++;
        }
        return scenTokens;
    }

    /**
     * Returns true once a send has been started, not when the server accepts it. It returns false
     * when offline or when there are no new launches to report.
     */
    public boolean doSendNewLaunchData() {
        if(!cometGame.hasInternetConnection()) return false;

        List<CometRecentLaunchesPerScenario> launchesList = this.cometGame.databaseManager.buildNewLaunchesPerScenarioData();
        if(launchesList.size() == 0) return false;

        // Sums launches and one-, two- and three-star victories across all scenarios in the list.
        int totalLaunches = 0;
        int totalVic1Star = 0;
        int totalVic2Star = 0;
        int totalVic3Star = 0;

        for( CometRecentLaunchesPerScenario launchData : launchesList){
            totalLaunches += launchData.launches;
            totalVic1Star += launchData.vicOneStar;
            totalVic2Star += launchData.vicTwoStar;
            totalVic3Star += launchData.vicThreeStar;
        }

        // totals are sent with fixed offsets and multipliers
        final int launchCount = 321551 + totalLaunches * 13;
        final int vic1StarCount = 643211 + totalVic1Star * 177;
        final int vic2StarCount = 664918 + totalVic2Star * 31;
        final int vic3StarCount = 534221 + totalVic3Star * 119;

        // With 2 launches and 1 one-star victory in total, launchCount is 321551 + 26 = 321577 and
        // vic1StarCount is 643211 + 177 = 643388. These are sent together with the per-scenario
        // list.
        CometGenericParams commandParams = new CometNewLaunchDataCmdParams(cometGame, launchCount, vic1StarCount, vic2StarCount, vic3StarCount, launchesList);
        doSendCommand(CometServerCommandType.COMET_LAUNCH_DATA, commandParams, new ApiPostRequestCallback() {
            // Only a confirmed OK clears the pending launch data. On NOK or a comm error it is
            // kept and included again in the next send.
            @Override
            public void onResponseOK(GameRawResponse cmdRawResponse) {
                Gdx.app.log(this.getClass().getName(), "onResponseOK - OK!");
                // The server has counted them: the next send reports only later launches.
                cometGame.databaseManager.resetNewLaunchesData();
            }

            @Override
            public void onResponseNOK(String errorCode, GameRawResponse cmdRawResponse) {
                Gdx.app.log(this.getClass().getName(), "onResponseNOK - Error: " + errorCode);
            }

            @Override
            public void onCommException(Throwable exception) {
                Gdx.app.log(this.getClass().getName(), "onCommException - except: ", exception);
            }

            @Override
            public void onFailedNoInternet() {
                Gdx.app.log(this.getClass().getName(), "onFailedNoInternet");
            }
        });
        return true;
    }

    /**
     * Fetches scenarios for play with a plain GET instead of a command. The no-internet case is
     * posted to the render thread so the callback always runs there.
     */
    public void doDownloadScenariosForPlaying(final ApiGetRequestCallback uiCallback) {
        if(!cometGame.hasInternetConnection()){
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    uiCallback.onFailedNoInternet();
                }
            });
            return;
        }
        // On success the contents are parsed into lastDownloadedScenariosList before the caller is
        // told. Parse errors are only logged there, so onSuccess can still fire with an empty list
        // and lastDownloadedScenariosMs at 0.
        sendGetRequest("https://static.example/comet/download_scenarios.txt", new ApiGetRequestCallback() {
            @Override
            public void onSuccess(String contents) {
                readDownloadedScenarios(contents);
                uiCallback.onSuccess(contents);
            }

            @Override
            public void onCommException(Throwable exception) {
                uiCallback.onCommException(exception);
            }

            @Override
            public void onFailedNoInternet() {
                uiCallback.onFailedNoInternet();
            }
        });
    }

    /**
     * GET counterpart of sendApiCommand. It passes the raw body of any 2xx response to onSuccess
     * without JSON parsing, and uses the same 15-second timeout and render-thread hand-off.
     */
    @SuppressWarnings("all")
    private void sendGetRequest(String httpUrl, final ApiGetRequestCallback uiCallback) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(httpUrl);
        httpRequest.setTimeOut(15000);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener(){
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse){
                final String responseString = httpResponse.getResultAsString();
                final HttpStatus responseStatus = httpResponse.getStatus();

                // Same 200 to 299 range as the POST path. Other statuses are logged together with
                // the body text.
                if(responseStatus.getStatusCode() > 199 && responseStatus.getStatusCode() < 300){
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            uiCallback.onSuccess(responseString);
                        }
                    });
                } else{
                    CometErrorManager.logHandledException("GET_HANDLE_HTTP_RESP_NOT_SUCCESS_200", "Status[" + responseStatus.getStatusCode() + "]  Text[" + responseString + "]");
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            uiCallback.onCommException(new RuntimeException("HTTP non-success return"));
                        }
                    });
                }
            }

            @Override
            public void failed(final Throwable t){
                CometErrorManager.logHandledException("GET_SEND_HTTP_ERROR", t);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onCommException(t);
                    }
                });
            }

            @Override
            public void cancelled(){
                CometErrorManager.logHandledException("GET_SEND_HTTP_CANCELLED");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onCommException(null);
                    }
                });
            }
        });
    }
    //endregion
}
