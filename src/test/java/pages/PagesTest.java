/*
 * Drives each page of the app's web assets through a PageBrowser whose recorder answers the app's
 * interface calls from a name-to-reply table built by answers. Each test gives checkPreviousLogin
 * a loadPage answer for the page under test and first waits for that page's setLocation call. It
 * then evaluates scripts that fill fields and click elements, and checks each resulting call with
 * assertCalled in the order the page makes them. Every test ends by asserting that page.errors is
 * empty.
 */
package pages;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static pages.PageBrowser.answers;

/**
 * Jobs: each page of assets/www in headless Chromium, with the app's JSInterface replaced by a
 * recorder that answers as the app would; the page reports its location and its buttons make the calls.
 */
public class PagesTest {
    /** Clicks the button with that text. */
    private static String press(String text) {
        // The label is compared after trim(), so whitespace around a button's text is ignored. It
        // is spliced unescaped into a single-quoted JavaScript string, so it must not contain a
        // single quote. With no matching button, find gives undefined and the .click() throws a
        // TypeError in the page.
        return "Array.from(document.querySelectorAll('button')).find(b => b.textContent.trim() == '" + text + "').click()";
    }

    /** Clicks the first element that matches the selector. */
    private static String click(String selector) {
        // The selector sits in single quotes so that it may hold double-quoted attribute values
        // such as [data-i="0"]. With no match, querySelector gives null and the click throws.
        return "document.querySelector('" + selector + "').click()";
    }

    @Test
    public void gameOverviewListsTheGamesAndItsButtonsCallTheApp() throws Exception {
        // Of the three games in getGames, the test expects two in #ongoingGames and game 3 among
        // the ended ones. With the getPokes answer it expects exactly one poked game.
        try (PageBrowser page = new PageBrowser(answers("checkPreviousLogin", "js:loadPage('gameOverview.html')",
                "getGames", "1,0,bob;2,2,carl;3,4,dora", "getPokes", "0;1", "getAction", "none"))) {
            page.assertCalled("setLocation(\"gameOverview\")");
            page.waitFor("document.querySelectorAll('#ongoingGames .game').length == 2");
            assertEquals(1L, page.eval("document.querySelectorAll('#ongoingGames .poked').length"));
            // In the ended game's row, the second button is rematch and the third is delete; both
            // are called with that game's id, 3.
            page.eval(click("#endedGames li button:nth-of-type(2)"));
            page.assertCalled("rematch(3)");
            page.eval(click("#endedGames li button:nth-of-type(3)"));
            page.assertCalled("deleteGame(3)");
            page.eval(click("#updateButton"));
            page.assertCalled("updateFromServer()");
            // The first ongoing game is game 1, the first entry of getGames.
            page.eval(click("#ongoingGames .game"));
            page.assertCalled("setCurrentGame(1)");
            assertEquals("[]", page.errors.toString());
        }
    }

    @Test
    public void newGameChoosesAnOpponentThenALanguage() throws Exception {
        // searchForPlayers answers bert then bob, and loadLanguages answers Dansk then English;
        // these orders decide which buttons the later clicks hit.
        try (PageBrowser page = new PageBrowser(answers("checkPreviousLogin", "js:loadPage('newGame.html')",
                "getPreviousPlayers", "bob,English", "loadLanguages", "Dansk;English", "searchForPlayers", "bert;bob", "getAction", "none"))) {
            page.assertCalled("setLocation(\"newGame\")");
            page.waitFor("document.querySelector('#previousPlayers button')");
            page.eval(click("#searchButton"));
            page.assertCalled("setAction(\"selectOpponent\")");
            // requestSubmit, unlike form.submit(), fires the submit event, so the page's own
            // submit handler runs and makes the search call.
            page.eval("el('searchText').value = 'be'; el('searchForm').requestSubmit()");
            page.assertCalled("searchForPlayers(\"be\")");
            page.eval(click("#searchResults button"));
            page.assertCalled("setAction(\"selectingLanguage\")");
            page.eval(click("#languages li:nth-of-type(2) button"));
            // createGame gets the language, an empty second argument and the opponent's name. Here
            // those are the second language, English, and the first search result, bert.
            page.assertCalled("createGame(\"English\",\"\",\"bert\")");
            // The back button's script for this step, then a random opponent.
            page.eval("el('selectUser').style.display = 'block'; el('selectLanguage').style.display = 'none'; newGameButtons();");
            page.eval(click("#randomButton"));
            page.eval(click("#languages button"));
            // The first language, Dansk, goes with the random-opponent marker in place of a name.
            page.assertCalled("createGame(\"Dansk\",\"\",\"---RANDOM-OPPONENT---\")");
            assertEquals("[]", page.errors.toString());
        }
    }

    @Test
    public void newUserLoginAndResetFormsSendWhatIsTyped() throws Exception {
        try (PageBrowser page = new PageBrowser(answers("checkPreviousLogin", "js:loadPage('newUser.html')", "getAction", "none"))) {
            page.assertCalled("setLocation(\"newUser\")");
            page.waitFor("el('newUserCreate')");
            page.eval("el('newUserName').value = 'ann'; el('newUserPassword').value = 'pw'; el('newUserPassword2').value = 'pw'");
            page.eval(click("#newUserCreate"));
            // The last argument is 0 on the first try. After the dialog's first button, the same
            // call repeats with 1 and the same fields.
            page.assertCalled("createUser(\"ann\",\"pw\",\"pw\",\"\",0)");
            // The app's emailCreation dialog: its first button creates the user without an e-mail.
            page.eval("messageDialog('E-mail', 'No e-mail?', 'Continue', 'Back', 'emailCreation')");
            page.eval(click(".messageDialog button"));
            page.assertCalled("createUser(\"ann\",\"pw\",\"pw\",\"\",1)");
            page.eval(click("#newUserTerms"));
            page.assertCalled("setAction(\"readingtos\")");
            // Reading the terms is expected to hide the new-user form.
            assertEquals("none", page.eval("el('newUser').style.display"));
            page.eval(click("#newUserLogin"));
            page.assertCalled("setLocation(\"login\")");
            page.waitFor("el('loginButton')");
            page.eval("el('loginName').value = 'ann'; el('loginPassword').value = 'pw'");
            page.eval(click("#loginButton"));
            page.assertCalled("login(\"ann\",\"pw\",0)");
            page.eval(click("#loginReset"));
            page.assertCalled("setLocation(\"resetPassword\")");
            page.waitFor("el('resetButton')");
            page.eval("el('resetName').value = 'ann'; el('resetEmail').value = 'a@b.example'");
            page.eval(click("#resetButton"));
            page.assertCalled("resetPassword(\"ann\",\"a@b.example\")");
            // The app's answer to a successful reset: the login page, without the loading.
            page.eval("loadPage('login.html')");
            page.waitFor("el('loginButton')");
            // Loading login.html directly after the reset must leave the loading element hidden.
            assertEquals("none", page.eval("el('loading').style.display"));
            assertEquals("[]", page.errors.toString());
        }
    }

    @Test
    public void settingsShowsTheSettingsAndSendsEachChange() throws Exception {
        try (PageBrowser page = new PageBrowser(answers("checkPreviousLogin", "js:loadPage('settings.html')",
                "getSettings", "a@b.example;English;1.0;1", "loadLanguages", "Dansk;English", "getAction", "none"))) {
            page.assertCalled("setLocation(\"settings\")");
            // The condition tests for the element first, so it gives false instead of throwing
            // while the element is absent.
            page.waitFor("el('settingsEmail') && el('settingsEmail').textContent == 'a@b.example'");
            assertEquals(true, page.eval("el('settingsNotifications').checked"));
            page.eval(click("#settingsNotifications"));
            page.assertCalled("toggleNotifications()");
            page.eval(click("#settingsPassword"));
            page.assertCalled("setAction(\"newpass\")");
            page.eval("el('settingsOldPass').value = 'old'; el('settingsNewPass').value = 'new'; el('settingsNewPass2').value = 'new'");
            // The password dialog's first button sends the old and new passwords; the repeated new
            // password is not part of the call.
            page.eval(click(".messageDialog button"));
            page.assertCalled("updatePassword(\"old\",\"new\")");
            page.eval(click("#settingsEmailButton"));
            page.eval("el('settingsNewEmail').value = 'c@d.example'");
            page.eval(click(".messageDialog button"));
            page.assertCalled("updateEmail(\"c@d.example\")");
            page.eval(click("#settingsLanguageButton"));
            page.assertCalled("setAction(\"selectingLanguage\")");
            // The first language button is Dansk, the first entry of loadLanguages.
            page.eval(click("#settingsLanguages button"));
            page.assertCalled("updateDefaultLanguage(\"Dansk\")");
            assertEquals("[]", page.errors.toString());
        }
    }

    @Test
    public void gameDrawsTheBoardAndRackAndItsTapsAndButtonsCallTheApp() throws Exception {
        // The board is 15 by 15, so each grid list has 225 entries. The bonus list puts start at
        // index 112, the centre square (7,7), since 7 × 15 + 7 = 112. getRack holds seven
        // '-'-terminated entries, one of them null, and the test expects a rack button for each of
        // them.
        try (PageBrowser page = new PageBrowser(answers("checkPreviousLogin", "js:loadPage('game.html')", "getGameSize", 15,
                "getGridDataBonus", "normal;".repeat(112) + "start;" + "normal;".repeat(112), "getGridDataContent", "null-".repeat(225),
                "getGridDataState", "0;".repeat(225), "getGridJokers", "0;".repeat(225),
                "getRack", "&#80;,3-&#69;,1-&#84;,1-null,0-&#83;,1-&#81;,10-&#65;,1-", "getGameStatus", "0-bob-0-Your turn-English",
                "getOpponentName", "bob", "getGameState", 0, "checkResponse", "NOPE", "getUpdateType", "%PLAYING",
                "getLettersInBag", 86, "getAction", "playing", "checkWord", 1, "getWords", "&#80;&#69;&#84;", "getPoints", "5",
                "isLegalToSwap", 1, "getVocabularyAndAmount", "&#65;/9 &#66;/2 "))) {
            page.assertCalled("setLocation(\"game\")");
            page.waitFor("document.querySelectorAll('#board td').length == 225 && document.querySelectorAll('#rack button').length == 7");
            // Selecting rack slot 0 and then square (7,7) places that piece, which is recorded as
            // playRackPiece(x, y, rack index).
            page.eval(click("#rack button[data-i=\"0\"]"));
            page.eval(click("#board td[data-x=\"7\"][data-y=\"7\"]"));
            page.assertCalled("playRackPiece(7,7,0)");
            // With checkWord answering 1, the test expects Play to ask for an explanation, through
            // the action explaining, before anything is sent.
            page.eval(press("Play"));
            page.assertCalled("setAction(\"explaining\")");
            page.eval("document.querySelector('.explainWords .gameExplanation').value = 'an animal'");
            page.eval(press("Send"));
            page.assertCalled("sendWordWithExplanation(\"an animal\")");
            page.eval(press("Swap"));
            page.assertCalled("setAction(\"swapping\")");
            page.eval(click("#rack button[data-i=\"0\"]"));
            page.eval(click("#rack button[data-i=\"2\"]"));
            // The chosen rack indices 0 and 2 reach swap joined by ';'.
            page.eval(press("Swap chosen"));
            page.assertCalled("swap(\"0;2\")");
            page.eval(press("Letters left"));
            page.waitFor("document.querySelector('.remainingLetters')");
            page.eval(press("Close"));
            page.eval(press("Share"));
            page.eval(press("Twitter"));
            // The shared text is the word from getWords and the points from getPoints, joined by a
            // comma.
            page.assertCalled("SocialMedia(\"twitter\",\"PET,5\")");
            page.eval(press("Pass"));
            page.assertCalled("pass()");
            assertEquals("[]", page.errors.toString());
        }
    }

    @Test
    public void theDebuggersPageSideReportsThePageAndAnswersTheDebugger() throws Exception {
        // checkPreviousLogin is not in this table, and the second argument is added to the page's
        // URL as its query. getMessages holds one debugger request, with id 5, for a resource's
        // content.
        try (PageBrowser page = new PageBrowser(answers("getAction", "none", "getMessages",
                "[{\"id\":5,\"method\":\"Page.getResourceContent\",\"params\":{\"url\":\"file:///a.png\"}}]"),
                "?priritec")) {
            // Waits for a recorded GlobalPageLoaded call whose text includes index.html with that
            // query.
            page.waitFor("window.calls.some(c => c.indexOf('GlobalPageLoaded') >= 0 && c.indexOf('index.html?priritec') >= 0)");
            page.eval("PririTec.processMessages(false)");
            // The expected argument is the reply JSON turned into a JSON string literal by
            // json-simple, so it is quoted and escaped the way the recorded call shows it. The
            // reply keeps the request's id, 5.
            page.assertCalled("sendToDebugService(" + org.json.simple.JSONValue.toJSONString("{\"id\":5,\"result\":{\"base64Encoded\":true}}") + ")");
            assertEquals("[]", page.errors.toString());
        }
    }
}
