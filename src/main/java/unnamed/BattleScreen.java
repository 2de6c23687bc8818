package unnamed;

import com.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// Battle screen: round loop, battle scripts, enemy AI, rewards and the revive dialog.
public final class BattleScreen extends Widget implements NativeFunction {

    public static StageManager stageManager;
    public static final EffectLayer effects = new EffectLayer();
    public static final EffectLayer particles = new EffectLayer();
    public static BattleHud battleScene;

    /** Current round number (1-based). Incremented at the end of every round. */
    public int turnCount  = 1;

    // ── Script state ────────────────────────────────────────────────
    private         Script script;
    private                   Vector   commandList;
    private static  final Writer
                    bindings = new Writer();
    /** Current instruction pointer for the running script. */
    public          int        commandIndex   = 0;
    /** Set by a script command that must pause the script. */
    private         boolean         scriptDone;
    // ── Battle state ────────────────────────────────────────────────
    private         boolean         victory;
    /**
     * Popup state machine:
     *   0 = no popup (allow input)
     *   1 = result popup shown (victory or defeat)
     *   2 = revive dialog open
     *   3 = "not enough gold" notice shown
     */
    private         byte        popupState;
    /** Reward accumulator for victory. Contains int[] entries. */
    private final   Writer   rewardEntries = new Writer();

    /**
     * Script-controlled flags.
     * Bit 3 (8) = switch to another screen when a popup closes
     */
    public            int    uiFlags       = 6;

    /**
     * Current battle phase:
     *  -2 = wait for effects, 0/1 = player input, 2 = script and AI,
     *   3 = unit actions, 4 = end of round
     */
    public           byte      phase       = 0;

    /** Phase restored by resetPhase(). */
    public byte           nextPhase;

    // ── Static configuration (set before showing scene) ────────────

    private static      int[][]       spawnTable       = null;

    private static int  bossLevel     = 0;
    private static byte fightStyle   = 1;   // index for "fight%d" image name

    private int  actorIndex   = 0;

    /** Images used by the floating number effects. */
    private static Image[]      numberImages;

    /** Template sprite for the floating number effects. */
    private static Painter    numberSprite = new Painter(IoUtil.loadSpriteData(IoUtil.getPath((byte) 1, "numberSpeci", (byte) 1)), null);

    private static final Vector         effectSprites = new Vector(1, 1);  // active float-up effects

    /** Selection image, used as the image of figSprite. */
    public static Image   selectImage;
    /** Selection sprite. */
    public static Painter         figSprite;

    /** Background image for the battle screen ("fight%d"). */
    private Image   fightImage;

    // ── Init ─────────────────────────────────────────────────────────

    public BattleScreen() {
        setSize(Screen.width, Screen.height);
        stageManager    = Config.stage;
        turnCount       = 1;
        Config.inBattle     = true;
    }

    // ── Static config setters (call before showing scene) ────────────

    /** Add one spawn entry, spawned as an enemy when the battle loads. */
    public static final void addSpawn(int mobType, int simTurns) {
        if (spawnTable == null) {
            spawnTable = new int[][] { { mobType, simTurns } };
        } else {
            spawnTable = IoUtil.expand(spawnTable, 1);
            spawnTable[spawnTable.length - 1] = new int[] { mobType, simTurns };
        }
    }

    /** A value above 0 runs the boss script of that level. */
    public static final void setBossLevel(int boss) {
        bossLevel = boss;
    }

    /** Change background "fight%d" image. */
    public static final void setFightStyle(int fightIndex) {
        fightStyle = (byte) fightIndex;
    }

    // ── Phase state machine ──────────────────────────────────────────

    public final void tick() {
        // Every phase is frozen while a result, revive or notice popup is open; onEvent clears
        // popupState back to 0 only after a successful revive.
        if (popupState > 0) return;  // waiting for a popup to close

        switch (phase) {
            case 0:
                phase = 1;
                battleScene.beginTurn((byte) 5);
                System.out.println("\u7b49\u5f85\u73a9\u5bb6\u8f93\u5165\u6307\u4ee4");
                return;

            case 1:
                battleScene.tick();
                return;

            case 2:
                // Before any script runs, the phase that resetPhase() restores is set to this
                // one, so a script that waits for effects (-2) resumes here.
                nextPhase = 2;
                if (script != null) {
                    int len = commandList.size();
                    // The script has run out of instructions, so the index is rewound for the next
                    // round and the units start acting.
                    if (commandIndex >= len) {
                        commandIndex = 0;
                        phase    = 3;
                        stageManager.startActions();
                        return;
                    }
                    Payload inst = null;
                    try {
                        while (commandIndex < len) {
                            inst = (Payload) commandList.elementAt(commandIndex);
                            commandIndex = script.executeStep(bindings, inst, commandIndex);
                            // A command that opens a dialog or an event sets scriptDone, and the
                            // loop stops here so the script resumes on a later update call.
                            if (scriptDone) { scriptDone = false; break; }
                        }
                    } catch (Exception e) {
                        // On an exception inst can still be null if elementAt itself threw, so
                        // this log line would then throw a NullPointerException of its own.
                        System.out.println("\u884c\u53f7:" + inst.line + ","
                                + e.getMessage());
                        e.printStackTrace();
                    }
                    return;
                } else {
                    // Without a script, every enemy gets an AI action before the unit actions
                    // start.
                    phase = 3;
                    assignAllUnits();
                    stageManager.startActions();
                    return;
                }

            case 3:
                // Player-side units set themselves as currentUnit; for any other unit the scene
                // shows that unit's target instead.
                if (stageManager.units[actorIndex].side == 1)
                    battleScene.currentUnit = stageManager.units[actorIndex];
                else
                    battleScene.currentUnit = stageManager.units[actorIndex].target;
                // actorIndex moves on only once act() reports the unit finished, so one unit may
                // take several update calls.
                if (stageManager.units[actorIndex].act()) {
                    checkBattleEnd();
                    actorIndex++;
                }
                // After the last unit has acted the index is rewound and the round moves on to the
                // end-of-round phase.
                if (actorIndex >= stageManager.units.length) {
                    System.gc();
                    phase    = 4;
                    actorIndex = 0;
                }
                return;

            case 4:
                turnCount++;
                stageManager.endTurn();
                stageManager.refresh();
                checkBattleEnd();           // check victory / defeat
                // The script's 1001 entry runs at the end of every round; when it returns true,
                // the phase is not reset to 0, so the script keeps control of what happens next.
                if (script != null && script.call(1001)) return;
                phase = 0;
                break;

            case -2:
                if (isIdle()) resetPhase();
                return;
        }
    }

    /**
     * When {@code fromClick} is true, sets every enemy that is not yet in
     * state 3 to state 3 and checks for the end of the battle.
     */
    public final void resolveTurn(boolean fromClick) {
        // Only a call with fromClick set to true does anything; dispatch code 501 always passes
        // true.
        if (!fromClick) return;
        Mob[] enemies = stageManager.getUnits(2);
        for (int i = 0; i < enemies.length; i++) {
            // Setting state 3 on every enemy lets checkBattleEnd see side 2 as wiped, provided
            // that is how isWiped reads state 3.
            if (enemies[i].state != 3) enemies[i].setState((byte) 3);
        }
        checkBattleEnd();
    }

    /** Returns the average level of the party members. */
    private final int averageUnitLevel() {
        PlayerData[] units = Config.team.getMembers();
        int sum = 0;
        for (int i = 0; i < units.length; i++) sum += units[i].level;
        // Integer division, so levels 3, 4 and 4 give 11 / 3 = 3; an empty party throws
        // ArithmeticException here.
        return sum / units.length;
    }

    /** Show victory or defeat popup. */
    private final void showResult(boolean isVictory) {
        this.victory = isVictory;
        Dialog popup;
        if (isVictory) {
            // inBattle is cleared only on victory; after a defeat it stays set until onHide runs.
            Config.inBattle = false;  // no longer in-battle
            popup = new Dialog(this, "\u6218\u6597\u80dc\u5229");
        } else {
            popup = new Dialog(this, "\u6218\u6597\u5931\u8d25");
        }
        popupState = 1;
        popup.show(this);
    }

    /** Check if one side is fully dead → trigger victory or defeat. */
    private final void checkBattleEnd() {
        if (stageManager.isWiped((byte) 2)) {
            showResult(true);
        } else if (stageManager.isWiped((byte) 1)) {
            showResult(false);
        }
    }

    public final void onEvent(byte eventId, int code) {
        // Event -10 is ignored before any flag or popup handling.
        if (eventId == -10) return;

        // uiFlags bit 3 (8): switch to another screen instead of the normal popup flow
        if ((uiFlags & 8) != 0) {
            // When music is playing, only a stop request is set here; the music is not stopped
            // directly.
            if (host.music.playing) {
                host.music.stopRequested = true;
            }
            host.goBack();
            return;
        }

        // Revive cost grows with the highest level among the player's units
        Mob[] units = stageManager.getUnits(1);
        byte maxLevel = 1;
        for (int i = 0; i < units.length; i++)
            maxLevel = maxLevel > units[i].data.level ? maxLevel : units[i].data.level;

        // For example, with maxLevel 5 the cost is reliveGold + 4 * 4 * 4 = reliveGold + 64; at
        // level 1 the extra part is 0.
        int reviveCost = Config.getInt("reliveGold") + (maxLevel - 1) * (maxLevel - 1) * 4;

        switch (popupState) {

            case 1:  // result popup dismissed by user
                if (victory) {
                    settleRewards();
                    return;
                }
                // Defeat: show revive dialog
                Dialog reviveDialog = new Dialog(this,
                        "\u662f\u5426\u4e70\u6d3b?\u9700\u8981" + reviveCost + "\u91d1\u5e01!",
                        new String[] { "\u4e70\u6d3b", "\u4e0d\u4e70" });
                // The dialog's button indexes come back as the code argument: 0 means buy and 1
                // means decline.
                reviveDialog.show(this);
                popupState = 2;
                return;

            case 2: {  // revive decision
                switch (code) {
                    case 0:  // purchase
                        // The gold check happens here, before anything is deducted; onAction case
                        // 0 deducts without checking.
                        if (Config.gold < reviveCost) {
                            Dialog notice = new Dialog(this, "余额不足！");
                            notice.show(this);
                            popupState = 3;
                        } else {
                            popupState = 0;
                            Config.gold -= reviveCost;
                            // The clamp only matters if gold was already negative, because the
                            // balance check above ensures gold is at least reviveCost.
                            if (Config.gold < 0) Config.gold = 0;
                            for (int i = 0; i < units.length; i++) { units[i].revive(); units[i].setAlive(true); }
                            stageManager.refresh();
                            // After a revive the unit index is rewound and a new player-input
                            // phase starts, keeping the same turnCount.
                            actorIndex = 0;
                            phase    = 0;
                        }
                        break;
                    case 1:  // decline
                        host.goBack();
                        break;
                }
                break;
            }

            case 3:  // insufficient balance acknowledged → open the pay screen only if allowed
                // When pay is restricted, the pay screen opens only if the "openJuqing" flag is
                // true; otherwise the notice just closes and popupState stays 3.
                if (Config.storyLocked && !Screen.isEnabled("openJuqing")) {
                    break;
                }
                MainMIDlet.isWibu = true;
                SmsPayScreen payScreen = new SmsPayScreen(4, this);
                payScreen.show(this);
                break;
        }
    }

    public final void onAction(int commandId) {
        switch (commandId) {
            case 0: {  // buy — deduct gold and revive
                Mob[] units = stageManager.getUnits(1);
                byte maxLevel = 1;
                for (int i = 0; i < units.length; i++)
                    maxLevel = maxLevel > units[i].data.level ? maxLevel : units[i].data.level;
                // This uses the same cost formula as onEvent, so the two places must be kept in
                // step.
                int cost = Config.getInt("reliveGold") + (maxLevel - 1) * (maxLevel - 1) * 4;
                // No balance check is made here; gold below the cost is clamped to 0 and the
                // revive still happens.
                Config.gold -= cost;
                if (Config.gold < 0) Config.gold = 0;
                for (int i = 0; i < units.length; i++) { units[i].revive(); units[i].setAlive(true); }
                popupState = 0;
                stageManager.refresh();
                actorIndex = 0;
                phase    = 0;
                break;
            }
            case 1:  // decline
                host.goBack();
                break;
        }
    }

    /**
     * Collect items, gold and exp from the reward entries and show the reward grid.
     *
     * Reward entry types (entry[0]):
     *   0 — item:        entry[1]=itemId, entry[2]=quality
     *   1 — gold:        entry[1]=amount
     *   2 — exp:         entry[1]=amount, multiplied by "exptime"
     *   4 — random item: entry[1..n]=itemIds
     */
    private final void settleRewards() {
        // Record the defeated enemies
        Mob[] deadMobs = stageManager.getUnits(2);
        int[] levels = new int[deadMobs.length];
        for (int i = 0; i < deadMobs.length; i++)
            levels[i] = deadMobs[i].data.typeId;
        Config.killLog.notifyObservers(levels);

        // Reset reward accumulator
        Config.rewardItems.clear();
        Config.rewardSelection[0] = -1;
        Config.rewardGold   = 0;
        Config.rewardExp  = 0;

        // Parse each reward entry
        for (int i = 0; i < rewardEntries.size; i++) {
            int[] entry;
            // The entry formats are the ones built by addRewardEntry; entries of any other type
            // are skipped.
            switch ((entry = (int[]) rewardEntries.get(i))[0]) {
                case 0: {
                    // A template that is not found makes copy() throw here, unlike type 4, which
                    // skips null templates.
                    Item  item  = Inventory.findItemTemplate(entry[1]).copy();
                    item.grade = (byte) entry[2];
                    Config.rewardItems.add(item);
                    break;
                }
                case 1:
                    Config.rewardGold += entry[1];
                    break;
                case 2:
                    // For example, with an exp entry of 30 and "exptime" set to 2, every member
                    // gains 60.
                    Config.rewardExp  += entry[1] * Config.getInt("exptime");
                    break;
                case 4: {
                    int[] itemIds = new int[entry.length - 1];
                    System.arraycopy(entry, 1, itemIds, 0, itemIds.length);
                    Writer candidates = new Writer();
                    for (int j = 0; j < itemIds.length; j++) {
                        Item item = Inventory.findItemTemplate(itemIds[j]);
                        if (item != null) candidates.add(item);
                    }
                    if (candidates.size > 0) {
                        Item picked = (Item)
                                candidates.get(IoUtil.random(candidates.size - 1));
                        Config.rewardItems.add(picked.copy());
                    }
                    break;
                }
            }
        }

        // Give the exp to all party members
        PlayerData[] units = Config.team.getMembers();
        for (int i = 0; i < units.length; i++) {
            units[i].addExp(Config.rewardExp);
            // Attribute 10 is set to 1 on every member after each victory.
            units[i].setAttribute(10, (byte) 1);
        }

        // Show reward grid
        if (Config.rewardItems.size > 0) {
            Item[] rewardItems = new Item[Config.rewardItems.size];
            for (int i = 0; i < rewardItems.length; i++) rewardItems[i] = (Item) Config.rewardItems.get(i);
            ItemGrid grid = new ItemGrid(rewardItems, Config.rewardGold, Config.rewardExp, true);
            grid.show(this);
        } else {
            ItemGrid grid = new ItemGrid(null, Config.rewardGold, Config.rewardExp, true);
            grid.show(this);
        }
    }

    // Background, particles, stage and effects
    private final void paintLayers(Graphics2 g) {
        // Draw order is background, particles, stage, effects; anything drawn later appears on
        // top.
        if (fightImage != null) g.drawImageAt(fightImage, 0, 0, 0);
        particles.draw(g);
        stageManager.draw(g);
        effects.draw(g);
    }

    public final void onHide() {
        // All static battle state is cleared so the next battle starts fresh; spawnTable and
        // bossLevel must be set again before the next show.
        Config.inBattle = false;
        battleScene = null;
        selectImage  = null;
        bossLevel = 0;
        numberImages = null;
        figSprite     = null;
        effectSprites.removeAllElements();
        fightImage   = null;
        stageManager.release();
        effects.clear();
        particles.clear();
        spawnTable = null;
        stageManager  = null;
        // stageManager is released above before the static reference to it is cleared.
        Sound.stop();
    }

    // ── Lifecycle ────────────────────────────────────────────────────

    public final void onShow() {
        Sound.play(
            IoUtil.getPath((byte) 0, "fight", (byte) 3));

        // Load selection image and sprite
        String selectFile = IoUtil.getPath((byte) 1, "selectlv", (byte) 0);
        selectImage = IoUtil.loadImage(selectFile);
        String fignumFile = IoUtil.getPath((byte) 1, "figSelect", (byte) 1);
        figSprite = new Painter(IoUtil.loadSpriteData(fignumFile), selectImage);

        // Progress values 10, 50, 70, 95 and 100 track the loading steps.
        Screen.setLoadProgress(10);

        // Load fight background: "fight%d"
        fightImage =
            IoUtil.loadImage(IoUtil.getPath((byte) 0, "fight" + fightStyle,
                    (byte) 0));
        // Load number effect images
        Image num1 = IoUtil.loadImage(IoUtil.getPath((byte) 1, "fignum1", (byte) 0));
        Image num2 =
            IoUtil.loadImage(IoUtil.getPath((byte) 1, "fignum2",
                (byte) 0));
        Image num3 = IoUtil.loadImage(IoUtil.getPath((byte) 1, "fignum3", (byte) 0));
        // Images must stay in this order, because addEffect's icon argument indexes them; index 3,
        // "wrod", is drawn from its top half only.
        Image num4 = IoUtil.loadImage(IoUtil.getPath((byte) 1, "wrod", (byte) 0));
        Image num5 = IoUtil.loadImage(IoUtil.getPath((byte) 1, "fignum4", (byte) 0));
        numberImages = new Image[] { num1, num2, num3, num4, num5 };

        Screen.setLoadProgress(50);

        stageManager.load();

        Screen.setLoadProgress(70);
        // A boss level takes priority over spawnTable; the boss script spawns its own units and
        // adds its own rewards through dispatch.
        if (bossLevel > 0) {
            // Boss battle — run the boss script of this level
            uiFlags      = 4;
            String raw   = IoUtil.getPath((byte) 5, "boss", (byte) 2);
            script   = new Script();
            script.addNative(this);
            commandIndex = 0;
            BaseItem stage = new BaseItem();
            stage.open(raw, false);
            script.load(stage.openStream(bossLevel));
            commandList  = script.commands;
            // Entry 1000 runs the script's setup; 1001 is run at the end of every round.
            script.call(1000);
        } else if (spawnTable != null) {
            // Each row is {mobType, simTurns}, in the order the rows were added with addSpawn.
            for (int i = 0; i < spawnTable.length; i++)
                stageManager.spawn((byte) 2,
                    spawnTable[i][0], spawnTable[i][1], true);
            Mob[] enemies = stageManager.getUnits(2);
            for (int i = 0; i < enemies.length; i++) {
                short[][] drops = enemies[i].data.drops;
                if (drops != null)
                    for (int j = 0; j < drops.length; j++)
                        addRewardEntry(drops[j], enemies[i].data.level);
            }
        }

        Screen.setLoadProgress(95);

        stageManager.init();
        battleScene = new BattleHud(this);
        Screen.setLoadProgress(100);
    }

    // ── Float-up number effects ──────────────────────────────────────

    /** Paint all active float-up effects. */
    private static final void paintEffects(Graphics2 g) {
        // Removing an effect in onFinish during the draw loop would skip the next sprite; this
        // relies on onFinish not running inside draw.
        if (effectSprites.size() == 0) return;
        for (int i = 0; i < effectSprites.size(); i++) {
            Painter e = (Painter) effectSprites.elementAt(i);
            e.draw(g);
        }
    }

    /**
     * Add a float-up number effect that removes itself when finished.
     *
     * @param value    number to show
     * @param x        x position
     * @param y        y position
     * @param play     true → play() before adding
     * @param icon     index into the number images
     */
    public static final void addEffect(int value, int x, int y, boolean play,
                                        int icon) {
        // The anonymous subclass captures icon and value, which must be effectively final.
        Painter sprite  = new Painter(numberSprite) {
            private final int iconIndex;
            private final int number;

            {
                iconIndex = icon;
                number = value;
            }

            public final void drawFrame(Graphics2 g, Image image, int srcX, int srcY, int width,
                                  int height, int transform, int x, int y) {
                if (iconIndex == 3) {
                    // image 3 is drawn from its top half
                    g.drawImageFrame(getNumberImages()[iconIndex], x, y,
                        getNumberImages()[iconIndex].getWidth(),
                        getNumberImages()[iconIndex].getHeight() / 2, 0,
                        number, 3);
                } else {
                    Renderer.drawNumber(g, getNumberImages()[iconIndex], number, x, y, 3, 1);
                }
            }

            public final void onFinish() {
                // A finished effect removes itself, which lets isIdle become true again.
                getEffectSprites().removeElement(this);
            }
        };
        sprite.setPosition(x, y);
        if (play) sprite.play();
        effectSprites.addElement(sprite);
    }

    public final void render(Graphics2 g) {
        paintLayers(g);
        paintEffects(g);
        battleScene.render(g);
    }

    private final void addRewardEntry(short[] rule, int levelSum) {
        // rule: [type, ...] — type determines format
        switch (rule[0]) {
            case 0:  // item, kept with the chance in rule[3]
                // rule[3] is the percent chance; queueReward passes 100, so item rewards from
                // scripts are always kept.
                if (IoUtil.roll(rule[3]))
                    rewardEntries.add(new int[] { rule[0], rule[1], rule[2] });
                return;
            case 1:  // gold
                rewardEntries.add(new int[] {
                    rule[0], rule[1] + levelSum + IoUtil.randomRange(1, 5) * 4 * rule[2]
                });
                return;
            case 2:  // EXP
                rewardEntries.add(new int[] {
                    rule[0], rule[1] + rule[2] * 41 + 9 * (levelSum - 1)
                });
                return;
            case 4:  // item list, kept with the chance in the last element
                if (IoUtil.roll(rule[rule.length - 1])) {
                    // The trailing chance is dropped, so settleRewards reads entry[1..] as item
                    // ids.
                    int[] entry = new int[rule.length - 1];
                    for (int i = 0; i < entry.length; i++) entry[i] = rule[i];
                    rewardEntries.add(entry);
                }
                return;
        }
    }

    // ── Unit AI ──────────────────────────────────────────────────────

    /** Pick a unit's action: sometimes a random usable skill, else a plain attack on a random enemy. */
    private final void assignAttack(Mob unit) {
        // Dead, disabled or already-skipping units keep skipTurn set and get no action.
        if (unit.state == 3 || unit.isDisabled() || unit.skipTurn) {
            unit.skipTurn = true;
            return;
        }

        Writer skills = unit.skills;
        Mob[]            targets  = null;
        Skill        skill   = null;
        int tries = 0;

        // Try a random skill that is not cooling down
        if (IoUtil.roll(60) && skills.size > 0) {
            skill = (Skill)
                    skills.get(IoUtil.random(skills.size - 1));
            while (skill.cooldown > 0) {
                // After some failed rerolls, where the count depends on how many skills there are,
                // the AI gives up and falls back to a plain attack; tries counts the rerolls.
                if (++tries >= skills.size - 1) { skill = null; break; }
                skill = (Skill)
                        skills.get(IoUtil.random(skills.size - 1));
            }
        }

        // Check the skill can be used
        if (skill != null && (unit.data.getSkillLevel(skill.getId()) <= 0
                || unit.data.sealTurns > 0)) {
            skill = null;
        }

        // Get potential targets based on skill data
        int targetId = 0;
        if (skill != null) {
            targets = stageManager.findTargets(skill.targetCode, unit);
            // An empty target list makes randomRange(0, -1) be called; nothing here guards against
            // that.
            unit.target = targets[IoUtil.randomRange(0, targets.length - 1)];
            targetId = unit.target.id;
        }

        if (targets == null) {
            // Default attack — pick random enemy
            targets  = stageManager.getUnits(
                    unit.side == 1 ? 2 : 1);
            unit.target = targets[IoUtil.randomRange(0, targets.length - 1)];
            unit.setAction(unit.target.id, null);
        } else {
            unit.setAction(targetId, skill);
        }
    }

    /** Pick actions for all enemy units. */
    private final void assignAllUnits() {
        Mob[] units = stageManager.getUnits(2);
        for (int i = 0; i < units.length; i++) assignAttack(units[i]);
    }

    /** True when no effects are running. */
    public static final boolean isIdle() {
        // Phase -2 waits on this before resetPhase restores nextPhase.
        if (effectSprites.size() == 0 && effects.count == 0 && particles.count == 0) return true;
        return false;
    }

    // ── Script dispatch ──────────────────────────────────────────────

    public final boolean matches(int code) {
        // Always allowed: 501, 207
        if (code == 501 || code == 207) return true;
        // Battle commands 100-149
        if (code >= 100 && code < 150) {
            return true;
        }
        return false;
    }

    /**
     * Parameters are popped from the end of the reversed list, so the first script argument is read first.
     */
    public final Object dispatch(Vector params, int code) {
        switch (code) {
            case 501: // resolve current turn
                resolveTurn(true);
                break;
            case 100: // set turn phase
                applyPhase(params);
                break;
            case 101: // spawn a unit on the stage
                return queryStage(params);
            case 102: // start an event
                startEvent(params);
                break;
            case 103: // get a unit value by key
                return getUnitValue(params);
            case 104: // set a unit value by key
                setUnitValue(params);
                break;
            case 105: // set uiFlags
                uiFlags = ((Value)
                        Script.popLast(params)).num;
                break;
            case 106: // get current turn count
                return new Value(turnCount);
            case 107: // add reward entry
                queueReward(params);
                break;
            case 108: // set a unit's action
                setUnitTarget(params);
                break;
            case 109: // pick actions for all enemy units
                assignAllUnits();
                break;
            case 110:
                return new Value(Config.battleCounter);
            case 111: // apply stats to a unit
                applyUnitStats(params);
                break;
            case 112: { // show result (victory or lose)
                Object winNoArg = Script.popLast(params);
                // When the argument is missing, a victory is assumed.
                boolean win = winNoArg == null ? true : ((Value) winNoArg).flag;
                showResult(win);
                break;
            }
            case 113: // apply a unit buff or debuff
                unitAction(params, true);
                break;
            case 114: // query a unit buff or debuff
                return unitAction(params, false);
            case 115: // get maximum level among player units
                return getMaxUnitLevel();
            case 116: // get average level among player units
                return new Value(averageUnitLevel());
            case 207: // show message popup (string arg)
                showMessage(params);
                break;
        }
        return null;
    }

    public final void resetPhase() {
        phase = nextPhase;
    }

    // ── Script callback helpers ─────────────────────────────────────

    private final void applyPhase(Vector params) {
        phase = (byte) ((Value)
                Script.popLast(params)).num;
        setEnabled(true);
    }

    private final void showMessage(Vector params) {
        String msg = Script.popLast(params).toString();
        Object         buttons  = Script.popLast(params);
        Dialog popup;
        if (buttons != null) {
            popup = new Dialog(msg, buttons.toString());
            popup.show(this);
        } else {
            Config.showMessage(this, msg);
        }
        scriptDone = true;
    }

    private final Object unitAction(Vector params, boolean apply) {
        Value unitNo = (Value)
                Script.popLast(params);
        // Script unit numbers start at 1, while getUnit expects a 0-based index.
        Mob mob = stageManager.getUnit(unitNo.num - 1);
        if (mob == null) return null;
        int                action     = ((Value)
                Script.popLast(params)).num;
        Object buffArg = Script.popLast(params);
        if (buffArg != null && ((Value) buffArg).flag) {
            // apply false means query and returns hasBuff or hasDebuff; true means apply.
            if (!apply) return new Value(mob.buffs.hasType(action));
            mob.addBuff(action);
        } else {
            if (!apply) return new Value(mob.buffs.hasType(action));
            mob.addDebuff(action);
        }
        return null;
    }

    private final void setUnitTarget(Vector params) {
        Value unitNo  = (Value)
                Script.popLast(params);
        Mob                mob    = stageManager.getUnit(unitNo.num - 1);
        if (mob == null) return;
        int                target = ((Value)
                Script.popLast(params)).num;
        // A target of 0 skips the turn, a positive target is a 1-based position, and a negative
        // target is chosen at random with Util.random(2).
        if (target == 0) { mob.skipTurn = true; return; }
        Object skillArg = Script.popLast(params);
        Skill skill = skillArg == null ? null
                : mob.getSkill(((Value) skillArg).num);
        if (target > 0)
            mob.setAction(target - 1, skill);
        else
            mob.setAction(IoUtil.random(2), skill);
    }

    private final void applyUnitStats(Vector params) {
        int id = ((Value) Script.popLast(params)).num - 1;
        Mob          mob   = stageManager.getUnit(id);
        if (mob == null) return;
        int lv = ((Value) Script.popLast(params)).num;
        int hp = ((Value) Script.popLast(params)).num;
        boolean fullHp = ((Value) Script.popLast(params)).flag;
        int attackPerLevel = ((Value) Script.popLast(params)).num;
        int attackBase = ((Value) Script.popLast(params)).num;
        mob.applyStats(Config.createStats(lv, attackPerLevel, attackBase, hp, fullHp));
    }

    public static final Object queryStage(Vector params) {
        byte side = (byte) ((Value) Script.popLast(params)).num;
        int type = ((Value) Script.popLast(params)).num;
        Object levelArg = Script.popLast(params);
        int level = levelArg == null ? 0 : ((Value) levelArg).num;
        Object canActArg = Script.popLast(params);
        boolean canAct = canActArg == null ? true : ((Value) canActArg).flag;
        return stageManager.spawn(side, type, level, canAct);
    }

    private final void startEvent(Vector params) {
        String eventName = Script.popLast(params).toString();
        Object entryArg = Script.popLast(params);
        int entry = 1;
        int              unlocked  = 1;
        int              multi     = 1;
        if (entryArg != null) {
            entry = ((Value) entryArg).num;
            Object multiArg = Script.popLast(params);
            // A third argument is read only when multi is 0 or less; otherwise unlocked stays 1.
            if (multiArg != null && (multi = ((Value) multiArg).num) <= 0) {
                unlocked = ((Value) Script.popLast(params)).num;
            }
        }
        Config.startEvent(this, eventName, entry, unlocked, multi, true);
        // Like showMessage, this pauses the running script until it is resumed.
        scriptDone = true;
    }

    private final Object getUnitValue(Vector params) {
        // Unlike the other helpers, there is no null check here, so a bad unit number throws.
        Mob mob = stageManager.getUnit(((Value) Script.popLast(params)).num - 1);
        Object key = Script.popLast(params);
        return new Value(
                mob.data.getStat(key.toString()));
    }

    private final void setUnitValue(Vector params) {
        Mob mob = stageManager.getUnit(((Value) Script.popLast(params)).num - 1);
        Object key = Script.popLast(params);
        Object value = Script.popLast(params);
        mob.data.setValue(key.toString(),
                ((Value) value).num);
    }

    private final void queueReward(Vector params) {
        int type = ((Value) Script.popLast(params)).num;
        int id = ((Value) Script.popLast(params)).num;
        switch (type) {
            case 0: { // item
                int quality = ((Value) Script.popLast(params)).num;
                addRewardEntry(new short[] {
                    (short) type, (short) id, (short) quality, 100
                }, 0);
                return;
            }
            case 1: // gold
                addRewardEntry(new short[] {
                    (short) type, (short) id, 0
                }, 0);
                return;
            case 2: // EXP
                addRewardEntry(new short[] {
                    (short) type, (short) id, 0
                }, 1);
                return;
            default:
        }
    }

    private final Object getMaxUnitLevel() {
        PlayerData[] units = Config.team.getMembers();
        byte         best  = 0;
        for (int i = 0; i < units.length; i++)
            if (best < units[i].level) best = units[i].level;
        return new Value(best);
    }

    // ── Accessors for the effect sprites ─────────────────────────────

    public static final Image[] getNumberImages() {
        return numberImages;
    }

    public static final Vector getEffectSprites() {
        return effectSprites;
    }
}
