/**
 * MenuScreen2 - Scrollable list-based menu screen.
 * Displays a scrollable list of menu items with caption
 * and soft-key labels.
 */
public class MenuScreen2 extends SceneNode {

    /**
     * Id of the menu that buildMenu last built; activateSelected and moveSelection branch on it.
     */
    private int menuId;
    /**
     * -1 means no cursor; handleInput then pages the list with scrollToSelection instead of moving
     * a selection.
     */
    private int selectedIndex;
    /**
     * Menu rebuilt by the back key; a negative value makes handleInput leave the screen instead.
     */
    private int backMenu;
    /**
     * Menu shown after an online submission finishes; buildMenu sets it only for some menus, so it
     * otherwise keeps its value across rebuilds.
     */
    private int returnMenu;
    /**
     * 0 handles navigation, 10 polls the score submission, 20 shows the success text until back is
     * pressed or the timeout passes.
     */
    private int state;
    /**
     * Set by buildMenu to the index of the item to centre; layoutItems overwrites it with the
     * resulting scroll offset.
     */
    private int focusedItem;
    /**
     * Index of the item that gets an extra gap above it; 0 means no gap.
     */
    private int markIndex;
    private long stateTime;
    private boolean scrollable;
    /**
     * Largest scroll offset for listPanel, never below 0, computed in layoutItems and used to
     * clamp every scroll.
     */
    private int scrollMax;

    private SceneNode topPanel;
    private SceneNode listPanel;
    private SceneNode bottomPanel;
    private FilledBox backdrop;
    private CheckItem[] items;
    private FilledBox titleBar;
    private TextBlock captionText;
    private TextBlock[] softKeyLabels;
    private TextBlock blackFont;
    private TextBlock whiteFont;

    /**
     * Set after super, so every node this screen creates later copies 0x2 in the SceneNode
     * constructor and is laid out only while dirtyFlags holds that bit.
     */
    public MenuScreen2(SceneNode parent) {
        super(parent);
        dirtyBit = 0x2;
    }

    /**
     * Drops the field references along with the child nodes so a rebuilt menu does not reach the
     * previous one's nodes; the two font blocks are kept.
     */
    public void clearChildren() {
        super.clearChildren();

        backdrop = null;
        titleBar = null;
        captionText = null;
        items = null;
        softKeyLabels = null;
    }

    public void init(int data) {
        System.gc();
        GameConfig.cacheEnabled = false;

        // Load the font in black and in white
        blackFont = new TextBlock(this);
        blackFont.setFont("/res/font", 0);

        whiteFont = new TextBlock(this);
        whiteFont.setFont("/res/font", 16777215);

        // The data value passed to init is used directly as the id of the first menu to build.
        buildMenu(data);
        SoundManager.preload(2);
    }

    /**
     * Both font blocks are created with this node as parent but never added as children, so
     * clearChildren does not reach them; they are cleared here to release their font images.
     */
    public void release() {
        if (blackFont != null) {
            blackFont.clearChildren();
        }
        if (whiteFont != null) {
            whiteFont.clearChildren();
        }
        clearChildren();
    }

    /**
     * Build and display a menu screen for the given menu ID.
     */
    public boolean buildMenu(int menuIndex) {
        // Reset so that only menu 6, which sets state 10 below, keeps polling the submission.
        state = 0;
        // Removes the previous menu's whole node tree before the new panels are built.
        clearChildren();

        focusedItem = 0;
        markIndex = 0;
        // GameCanvas.setSoftKeys takes the right key first, so entry 0 becomes the EXIT command
        // that commandAction turns into 32768 (back) and entry 1 becomes the OK command turned
        // into 16384 (activate).
        String[] softKeyTexts = new String[2];
        softKeyTexts[0] = GameData.instance.getText(2);
        softKeyTexts[1] = GameData.instance.getText(3);
        menuId = menuIndex;
        // Only menus that set selectionEnabled get a cursor, through moveSelection(1) near the
        // end.
        selectedIndex = -1;
        scrollable = false;
        boolean selectionEnabled = false;

        // --- Backdrop ---
        backdrop = new FilledBox(this);
        backdrop.setFillColor(0x658A3B);
        backdrop.setBordered(false);

        // --- Top panel (header) ---
        topPanel = new SceneNode(this);
        topPanel.height = 10;

        titleBar = new FilledBox(topPanel);
        titleBar.setFillColor(0);
        titleBar.setBorderColor(16777215);

        // The bar starts one pixel left of and above the panel and is two pixels wider, so its
        // border overhangs both sides.
        titleBar.originX = -1;
        titleBar.originY = -1;
        titleBar.width = width + 2;
        titleBar.height = 11;

        captionText = new TextBlock(topPanel);
        captionText.setFont("/res/font", 0xFFFFFF);
        captionText.alignFlags = 1;
        captionText.originY = 1;

        topPanel.addChild(titleBar);
        topPanel.addChild(captionText);

        // --- Bottom panel (footer, empty) ---
        bottomPanel = new SceneNode(this);
        bottomPanel.height = 0;

        // --- List panel (scrollable area between top and bottom) ---
        listPanel = new SceneNode(this);
        listPanel.originY = topPanel.height;
        // Fills the space between header and footer; with a 160-pixel screen, a 10-pixel header
        // and an empty footer it is 150 pixels high.
        listPanel.height = height - bottomPanel.height - topPanel.height;

        // --- Build item list based on menuId ---
        switch (menuIndex) {
        default:
            break;

        case 0: // Main Menu
            // Labels come from text ids 7 to 13; items 1 to 6 open the listed menus through the
            // subMenu check in activateSelected, and item 0 starts the game there.
            items = new CheckItem[7];
            for (int i = 0; i < items.length; i++) {
                items[i] = new CheckItem(listPanel);
                items[i].valueText.alignFlags = 1;
                items[i].setText(GameData.instance.getText(7 + i));
            }
            captionText.setText(GameData.instance.getText(5));

            items[1].subMenu = 4;
            items[2].subMenu = 1;
            items[3].subMenu = 5;
            items[4].subMenu = 7;
            items[5].subMenu = 2;
            items[6].subMenu = 3;

            selectionEnabled = true;
            backMenu = -1;
            returnMenu = 0;
            softKeyTexts[0] = GameData.instance.getText(1);
            break;

        case 1: // Settings Menu
            items = new CheckItem[1];
            for (int i = 0; i < items.length; i++) {
                items[i] = new CheckItem(listPanel);
                // With flag 8 the mark's right edge sits at x 50, and the value text starts four
                // pixels to its right.
                items[i].markText.alignFlags = 8;
                items[i].valueText.setAnchorX(54);
                items[i].markText.setAnchorX(50);
                items[i].setText(GameData.instance.getText(14 + i));
            }
            captionText.setText(GameData.instance.getText(9));
            items[0].setChecked(GameData.soundEnabled);
            selectionEnabled = true;
            backMenu = 0;
            break;

        case 2: // Text page
            scrollable = true;
            items = new CheckItem[1];
            items[0] = new CheckItem(listPanel);
            items[0].setText(GameData.instance.getText(22));
            captionText.setText(GameData.instance.getText(12));
            backMenu = 0;
            // An empty string still creates the OK command, only with a blank label.
            softKeyTexts[1] = "";
            break;

        case 3: // Text page
            scrollable = true;
            items = new CheckItem[1];
            items[0] = new CheckItem(listPanel);
            captionText.setText(GameData.instance.getText(13));
            items[0].setText(GameData.instance.getText(23));
            backMenu = 0;
            softKeyTexts[1] = "";
            break;

        case 4: // High Score List
            scrollable = true;
            // With no stored entries a single placeholder line from text 24 is shown instead of
            // the table.
            if (GameData.instance.entryCount > 0) {
                int prevRank = 0;
                // Rank column width is the measured width of the last rank plus ". ", at least 20
                // pixels; names start four pixels after it.
                int w = captionText.measureText(""
                        + GameData.instance.entryRanks[GameData.instance.entryCount - 1] + ". ");
                if (w < 20) {
                    w = 20;
                }
                items = new CheckItem[GameData.instance.entryCount];
                for (int i = 0; i < items.length; i++) {
                    items[i] = new CheckItem(listPanel);
                    items[i].titleText.originX = 2;
                    items[i].titleText.width = w;
                    items[i].titleText.setColor(16777215);
                    items[i].titleText.visible = true;
                    items[i].markText.alignFlags = 8;
                    items[i].markText.setAnchorX(width - 2);
                    items[i].markText.visible = true;

                    items[i].valueText.alignFlags = 4;
                    items[i].valueText.originX = w + 4;
                    items[i].setText(GameData.instance.entryNames[i]);
                    items[i].titleText.setText(""
                            + GameData.instance.entryRanks[i] + ".");
                    items[i].markText.setText(""
                            + GameData.instance.entryScores[i]);
                    // Marks where ranks stop being consecutive: ranks 1, 2, 3, 17 set markIndex to
                    // 3, so layoutItems adds a gap before the fourth row.
                    if (GameData.instance.entryRanks[i] > prevRank + 1) {
                        markIndex = i;
                    }
                    prevRank = GameData.instance.entryRanks[i];
                    // The player's own entry is recoloured and chosen for centring; entry 0 is
                    // never scrolled to, since layoutItems needs focusedItem above 0.
                    if (i == GameData.instance.ownEntry) {
                        focusedItem = i;
                        items[i].valueText.setColor(0xFFFFFF);
                        items[i].markText.setColor(0xFFFFFF);
                    }
                }
            } else {
                items = new CheckItem[1];
                items[0] = new CheckItem(listPanel);
                items[0].setText(GameData.instance.getText(24));
            }
            captionText.setText(GameData.instance.getText(8));
            softKeyTexts[1] = GameData.instance.getText(4);
            backMenu = 0;
            returnMenu = 4;
            break;

        case 5: // Profile form
            items = new CheckItem[5];
            for (int i = 0; i < items.length; i++) {
                items[i] = new CheckItem(listPanel);
                items[i].valueText.alignFlags = 1;
                items[i].setText(GameData.instance.getText(17 + i));
            }
            // State 3 makes moveSelection skip item 0, so the cursor starts on item 1 while item 0
            // still shows its text.
            items[0].setState(3);
            // Show filled profile fields
            for (int i = 0; i < 4; i++) {
                if (GameData.instance.profile[i].length() > 0) {
                    if (i == 0) {
                        // Only the first field is shown with its label (text 17) before the stored
                        // value; the others show the value alone.
                        items[i].setText(GameData.instance.getText(17) + ": " +
                                GameData.instance.profile[i]);
                    } else {
                        items[i].setText(GameData.instance.profile[i]);
                    }
                }
            }
            // Disable the last item while profile field 1 is empty
            if (GameData.instance.profile[1].length() == 0) {
                // State 1 keeps moveSelection from landing on the submit item until profile field
                // 1 has text.
                items[4].setState(1);
            } else {
                items[4].valueText.setColor(0xFFFFFF);
            }
            selectionEnabled = true;
            captionText.setText(GameData.instance.getText(10));
            backMenu = 0;
            // Keeps 4 when the form was reached from the high score list, so success returns there
            // instead of to the form.
            if (returnMenu != 4) {
                returnMenu = 5;
            }
            break;

        case 6: // Score submission in progress
            scrollable = true;
            // Makes update poll GameData.instance.poster until the submission reports done.
            state = 10;
            captionText.setText(GameData.instance.getText(30));
            items = new CheckItem[1];
            items[0] = new CheckItem(listPanel);
            items[0].valueText.alignFlags = 1;
            items[0].setText(GameData.instance.getText(31));
            softKeyTexts[1] = "";
            softKeyTexts[0] = GameData.instance.getText(0);
            backMenu = 0;
            break;

        case 7: // Info page
            scrollable = true;
            captionText.setText(GameData.instance.getText(11));
            items = new CheckItem[1];
            items[0] = new CheckItem(listPanel);
            softKeyTexts[1] = GameData.instance.getText(4);
            if (GameData.instance.newsLevel > 0) {
                items[0].setText(GameData.instance.newsText);
                // The first time the news is shown the second soft key is blanked and newsSeen is
                // set and saved, so later visits show the normal label.
                if (GameData.instance.newsSeen == 0) {
                    softKeyTexts[1] = "";
                    GameData.instance.newsSeen = 1;
                }
                GameData.instance.saveData();
            } else {
                items[0].setText(GameData.instance.getText(25));
            }
            backMenu = 0;
            break;

        case 8: // Final Score
            scrollable = true;
            captionText.setText(GameData.instance.getText(26));
            items = new CheckItem[1];
            items[0] = new CheckItem(listPanel);
            String scoreLine = GameData.instance.getText(27) + " " +
                    GameData.instance.score + "\n\n";
            String scoreMsg;
            // Text 29 is shown when profile field 1 is empty and text 28 otherwise, matching the
            // branch taken when this menu is confirmed.
            if (GameData.instance.profile[1].length() == 0) {
                scoreMsg = scoreLine + GameData.instance.getText(29);
            } else {
                scoreMsg = scoreLine + GameData.instance.getText(28);
            }
            items[0].setText(scoreMsg);
            softKeyTexts[0] = GameData.instance.getText(34);
            softKeyTexts[1] = GameData.instance.getText(33);
            backMenu = 4;
            returnMenu = 4;
            break;
        }

        // --- Update soft key labels ---
        if (softKeyLabels != null) {
            softKeyLabels[0].setText(softKeyTexts[0]);
            softKeyLabels[1].setText(softKeyTexts[1]);
        } else {
            GameCanvas.setSoftKeys(softKeyTexts[0], softKeyTexts[1]);
        }

        // --- Add items to the list panel ---
        for (int i = 0; i < items.length; i++) {
            listPanel.addChild(items[i]);
        }

        // --- Attach panels to this node ---
        addChild(backdrop);
        addChild(listPanel);
        addChild(topPanel);
        addChild(bottomPanel);

        if (selectionEnabled) {
            // Starting from -1, this selects the first item moveSelection does not skip: index 0,
            // or 1 in the profile form.
            moveSelection(1);
        }

        layoutItems();
        // Discards the key that triggered the rebuild so the new menu does not act on it again.
        KeyState.clear();
        return true;
    }

    /**
     * Layout list items with spacing and scroll bounds.
     */
    private void layoutItems() {
        // Calculate total content height
        int spacing = 2;
        int totalHeight = 0;
        for (int i = 0; i < items.length; i++) {
            // Example: three items 10 pixels high give 36, and with padding 40.
            totalHeight += items[i].height + spacing;
        }
        if (markIndex > 0) {
            totalHeight += spacing * 3;
        }

        int startY = spacing * 2;
        int totalWithPadding = totalHeight + startY;

        // Calculate max scroll
        scrollMax = totalWithPadding - listPanel.height;
        // Content shorter than the panel cannot scroll, so scrollMax is held at 0.
        if (scrollMax < 0) {
            scrollMax = 0;
        }

        // Compress spacing if content overflows and panel is not scrollable
        if (!scrollable && totalWithPadding > listPanel.height) {
            // Spreads the overflow over the gaps: 40 pixels of content in a 38-pixel panel with
            // three items gives 2 - (2/3 + 1) = 1, so items sit 1 pixel apart starting at y 2.
            spacing -= (totalWithPadding - listPanel.height) / items.length + 1;
            startY = spacing * 2;
        }

        // Position each item
        int currentY = startY;
        for (int i = 0; i < items.length; i++) {
            // Extra gap before the marked item
            if (markIndex > 0 && i == markIndex) {
                currentY += spacing * 3;
            }

            // Scroll to keep focused item centered
            if (focusedItem > 0 && i == focusedItem) {
                // Example: an item at y 100 and 10 high in a 150-pixel panel gives 100 - 75 + 5 =
                // 30, then clamped to 0..scrollMax.
                focusedItem = currentY - listPanel.height / 2 + items[i].height / 2;

                if (focusedItem < 0) {
                    focusedItem = 0;
                }
                if (focusedItem > scrollMax) {
                    focusedItem = scrollMax;
                }
                listPanel.setPosition(0, focusedItem);
            }

            items[i].originY = currentY;
            currentY += items[i].height + spacing;
            listPanel.addChild(items[i]);
        }
    }

    /**
     * Move selection cursor by direction (&plusmn;1) with wrapping.
     * Skips disabled items (state 1 or 3).
     */
    private void moveSelection(int direction) {
        // Deselect current item
        if (selectedIndex >= 0) {
            // State 0 removes the highlight; the profile form's submit item also gets its value
            // text colour set again, as buildMenu sets it once field 1 is filled.
            items[selectedIndex].setState(0);
            if (menuId == 5 && selectedIndex == 4) {
                items[4].valueText.setColor(0xFFFFFF);
            }
        }

        // Find next enabled item
        do {
            // Wraps at both ends: with 7 items, stepping -1 from 0 gives -1 and then 6; items in
            // state 1 or 3 are stepped over.
            selectedIndex += direction;
            if (selectedIndex < 0) {
                selectedIndex = items.length - 1;
            }
            if (selectedIndex > items.length - 1) {
                selectedIndex = 0;
            }
        } while (items[selectedIndex].state == 1 || items[selectedIndex].state == 3);

        // Highlight new item
        items[selectedIndex].setState(2);

        // Scroll into view
        scrollToSelection(direction);
    }

    /**
     * Adjust scroll position so selected item is centered on screen.
     */
    private void scrollToSelection(int direction) {
        // Non-scrollable menus never move the list, since layoutItems already fitted them.
        if (!scrollable) {
            return;
        }

        int targetY;
        if (selectedIndex >= 0) {
            // Center the selected item
            targetY = items[selectedIndex].originY - listPanel.height / 2;
        } else {
            // No selection - scroll by one page
            targetY = listPanel.posY + (listPanel.height - captionText.height) * direction;
        }

        if (targetY > scrollMax) {
            targetY = scrollMax;
        }
        if (targetY < 0) {
            targetY = 0;
        }
        listPanel.setPosition(0, targetY);
    }

    /**
     * Handle confirm/select action for the current menu item.
     */
    private void activateSelected() {
        switch (menuId) {
        case 0: // Main Menu
            switch (selectedIndex) {
            case 0: // Start Game
                // 2 and, further down, 3 are the positions at which GameScreens adds GameScreen
                // and SettingsMenu.
                GameLoop.currentIndex = 2;
                GameLoop.stepValue = 0;
                break;
            }
            break;

        case 1: // Settings Menu
            switch (selectedIndex) {
            case 0: // Toggle Sound
                GameData.soundEnabled = !GameData.soundEnabled;
                items[0].setChecked(GameData.soundEnabled);
                break;
            }
            // Settings are saved after any item in this menu is confirmed, not only after a
            // toggle.
            GameData.instance.saveSettings();
            break;

        case 4: // High Score List - submit online
            GameData.instance.sendScore();
            // Menu 6 shows the progress text, and returnMenu 4 brings the list back once the
            // submission succeeds.
            buildMenu(6);
            returnMenu = 4;
            break;

        case 5: // Profile form
            if (selectedIndex == 4) {
                // Submit the profile
                GameData.instance.saveData();
                GameData.instance.sendScore();
                buildMenu(6);
                // Set after buildMenu, which gave menu 6 a backMenu of 0, so back returns to the
                // profile form.
                backMenu = 5;
            } else {
                // Edit the selected profile field
                GameLoop.currentIndex = 3;
                // stepValue passes the index of the field to edit to the screen at position 3.
                GameLoop.stepValue = selectedIndex;
            }
            break;

        case 7: // Info page - submit online
            GameData.instance.sendScore();
            buildMenu(6);
            returnMenu = 7;
            break;

        case 8: // Final Score - submit online or go to the profile form
            // Appends ";:", the score and a three-digit check. Example: score 120 gives (49^0) +
            // (50^1) + (48^2) = 49 + 51 + 50 = 150, so ";:120150"; score 5 gives 53, padded to
            // "053".
            GameData.instance.scoreText += ";:" + GameData.instance.score;

            // Generate score checksum from digits
            String scoreStr = GameData.instance.score + "";
            int check = 0;
            int pos = 0;
            for (int i = 0; i < scoreStr.length(); i++) {
                pos = scoreStr.charAt(i);
                check += pos ^ i;
            }
            pos = check % 1000;
            if (pos < 10) GameData.instance.scoreText += "0";
            if (pos < 100) GameData.instance.scoreText += "0";
            GameData.instance.scoreText += pos;

            // An empty profile field 1 sends the player to the profile form first; otherwise the
            // score is sent at once.
            if (GameData.instance.profile[1].length() == 0) {
                // Profile incomplete - go to the profile form
                buildMenu(5);
            } else {
                // Submit
                GameData.instance.sendScore();
                buildMenu(6);
            }
            break;
        }

        // Navigate to sub-menu if item has one defined
        if (selectedIndex >= 0 && items[selectedIndex].subMenu >= 0) {
            buildMenu(items[selectedIndex].subMenu);
        }
    }

    /**
     * Handle user input via KeyState.
     */
    public void handleInput() {
        // Values are the bits set by GameCanvas.mapKey: 4 and 2048 are key 2 and UP, 8 and 4096
        // are key 8 and DOWN, 16 and 8192 are key 5 and FIRE, 16384 and 32768 are the left and
        // right soft keys or the OK and EXIT commands.
        switch (KeyState.keysPressed) {
        case 4:
        case 2048:
            if (selectedIndex >= 0) {
                moveSelection(-1);  // Move selection up
            } else {
                scrollToSelection(-1);
            }
            break;

        case 8:
        case 4096:
            if (selectedIndex >= 0) {
                moveSelection(1);   // Move selection down
            } else {
                scrollToSelection(1);
            }
            break;

        case 16:
        case 8192:
        case 16384:
            activateSelected();
            break;

        case 32768:
            if (backMenu < 0) {
                // -2 is written to GameLoop.currentIndex instead of a screen position when the
                // main menu is left.
                GameLoop.currentIndex = -2; // Leave the menu screen
            } else {
                buildMenu(backMenu);
            }
            break;
        }

        // Cleared whether or not the key was handled, so each press acts at most once.
        KeyState.clear();
    }

    /**
     * Update menu state. Handles input and async operations.
     */
    public void update() {
        switch (state) {
        default:
            break;

        case 0: // Normal menu navigation
            handleInput();
            break;

        case 10: // Submitting score online
            // Input is still handled while waiting, so back can rebuild another menu, which resets
            // state to 0 and stops the polling.
            handleInput();
            if (GameData.instance.poster.done) {
                // Show text 2 on the left soft key once the submission completes
                if (softKeyLabels != null) {
                    softKeyLabels[0].setText(GameData.instance.getText(2));
                } else {
                    // Only the first argument is set, which replaces the right-key (EXIT) label
                    // and leaves the other command in place.
                    GameCanvas.setSoftKeys(GameData.instance.getText(2), null);
                }

                // Status 0 counts as success; any other status shows the poster's message, or text
                // 32 when it is empty.
                if (GameData.instance.poster.status == 0) {
                    // Submission succeeded - clear score text and show confirmation
                    GameData.instance.scoreText = "";
                    GameData.instance.saveScore();
                    GameData.instance.saveData();
                    items[0].setText(GameData.instance.getText(35));
                    state = 20;
                    // The time is stored so state 20 can measure the 5000 ms timeout.
                    stateTime = SceneNode.currentTime;
                } else {
                    // Submission failed - show error and return to normal state
                    state = 0;
                    GameData.instance.saveScore();
                    items[0].valueText.alignFlags = 4;
                    if (GameData.instance.poster.resultText.length() > 0) {
                        items[0].setText(GameData.instance.poster.resultText);
                    } else {
                        items[0].setText(GameData.instance.getText(32));
                    }
                    // Layout is redone because the error text can wrap to a different height than
                    // the progress text.
                    layoutItems();
                }
            }
            break;

        case 20: // Waiting for the back key or a timeout
            // Leaves on the back key or once more than 5000 ms of SceneNode.currentTime have
            // passed since the success text appeared.
            if (KeyState.keysPressed == 32768 || SceneNode.currentTime - stateTime > 5000L) {
                if (GameData.instance.newsLevel > 0 && GameData.instance.newsSeen == 0) {
                    // Show the info page first
                    buildMenu(7);
                    // buildMenu(7) sets backMenu to 0, so it is overwritten to return to the
                    // pending menu after the news.
                    backMenu = returnMenu;
                } else {
                    buildMenu(returnMenu);
                }
            }
            break;
        }
    }
}
