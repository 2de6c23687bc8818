/*
 * Runs the battle command interface for the player's side: `render` paints the focused unit's
 * portrait and gauges, then a mode-specific layer, then the top status panel, while `tick` reads
 * keys for the current mode. The byte `state` selects the mode: 1 is the six-slot command wheel, 2
 * the skill menu, 3 opens a ChoiceScreen, 4 moves a target cursor, 5 waits a few ticks before the
 * next unit, and 6 counts down and then sets the BattleScreen phase to 2. `beginTurn` loads the
 * units, and `nextUnit` walks them in order. Each confirmed step is pushed onto `pendingActions`
 * as a four-byte record, so the cancel key can step back through `resumeAction`.
 */
package unnamed;

import com.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/*
 * 战斗UI
 */
public final class BattleHud extends Widget
{
    /**
     * Set by `castOn` and re-read each frame in state 4; `drawPanel` shows this unit in every
     * state except 1.
     */
    public Mob target;                          //当前目标
    public BattleScreen game;                   //战斗界面
    
    /**
     * Side-1 units from the stage manager, indexed by `unitIndex`; refreshed only in `beginTurn`.
     */
    private Mob[] units;                        //我方单位组
    /**
     * Candidate list built by `castSkill` (same-side units for summons, otherwise `findTargets`);
     * `targetIndex` points into it in state 4.
     */
    private Mob[] targets;                      //所有目标
    public byte state;                          //当前状态
    /**
     * Command-wheel slot in 0..5; `executeCommand` switches on it.
     */
    private int skillIndex;                     //技能索引
    private int targetIndex;                    //目标索引
    /**
     * Position in `units`; -1 means no unit has been taken yet, and it is also saved as byte 3 of
     * each pending record.
     */
    private int unitIndex;                      //单位索引
    /**
     * Unit whose command is being chosen; its `data` feeds the portrait and its skills feed the
     * menu.
     */
    public Mob activeUnit;                      //行动中的单位

    //信息栏显示的单位
    public Mob currentUnit;
    //当前技能
    private Skill activeSkill;
    //技能菜单
    public PageMover menu;
    //技能设置
    private CommandMenu commandMenu;
    //场景地图
    private StageManager battleMap;

    //玩家信息边框
    private Image playerImage = IoUtil.loadImage("/res/ui/playerUI.png");
    //头像
    private final Image headImage;
    //怒气区域
    private final Image angerImage;
    //血区域
    private final Image hpImage;
    //经验区域
    private final Image exImage;
    //战斗按钮
    private Painter fightSprite = new Painter("/res/ui/fightUI.sprite", "/res/ui/fightUI.png") {
        // When `unitIndex` exceeds 5, the frame is folded into 0..5; for example, `unitIndex` 7
        // gives frame 1.
        public final void onFinish() {
            if (unitIndex > 5)
                setFrame(unitIndex % 6);
        }
    };
    //上方血条
    private Painter hudSprite;
    //上方区域x
    private int hudX;
    //上方区域y
    private int hudY;
    //飞翔图腾x
    private int flyX;
    //飞翔图腾y
    private int flyY;
    //血条偏移
    private int hpOffset;
    //血条阶段
    private int animPhase;
    //更新延迟
    private int delayCounter;

    //血条状态
    private Image hpStateImage;
    //飞翔图腾
    private Image flyImage;
    //数字
    private Image numberImage;

    /**
     * Starts at -1; counts up in state 5 (advancing once it reaches 4) and down in state 6.
     */
    private byte waitCounter;
    /**
     * Stack of byte[4] records {state, arg, mob id, unit index}; the last element is the top.
     * Initial capacity 5, growing by 1. It is emptied when a round ends in `nextUnit`.
     */
    private final Vector pendingActions;

    public BattleHud(BattleScreen game)
    {
        hpStateImage = IoUtil.loadImage("/res/ui/hpstate.png");
        flyImage = IoUtil.loadImage("/res/ui/fly.png");
        numberImage = IoUtil.loadImage("/res/ui/shuzi4.png");
        waitCounter = -1;
        hudSprite = new Painter();
        pendingActions = new Vector(5, 1);
        this.game = game;
        // Taken from BattleScreen's static field, not from the `game` argument, so that field must
        // be set before this constructor runs.
        this.battleMap = BattleScreen.stageManager;
        commandMenu = new CommandMenu(this, 2, 5);
        menu = new PageMover(commandMenu);
        headImage = IoUtil.loadImage(IoUtil.getPath((byte)1, "head", (byte) 0));
        angerImage = IoUtil.loadImage(IoUtil.getPath((byte)1, "anger", (byte) 0));
        hpImage = IoUtil.loadImage(IoUtil.getPath((byte)1, "fighthp", (byte) 0));
        exImage = IoUtil.loadImage(IoUtil.getPath((byte)1, "fightex", (byte) 0));
        // `fightSprite` becomes a child of `hudSprite`, so drawing the HUD sprite also draws the
        // wheel.
        fightSprite.setPosition(Screen.centerX, Screen.bottomY);
        hudSprite.addChild(fightSprite);
        hudSprite.setFrame(18);
        hudSprite.setPosition(Screen.centerX, Screen.bottomY);
        // These anchors are read after frame 18 and the position are applied, so they depend on
        // the two calls above.
        hudX = hudSprite.getX(0);
        hudY = hudSprite.getY(0);
        flyX = hudSprite.getX(1);
        flyY = hudSprite.getY(1);
    }

    //进入战斗
    public final void beginTurn(byte state)
    {
        // Fetches the unit list anew at each turn start, so units added or removed since the last
        // turn are picked up here.
        units = battleMap.getUnits(1);
        this.state = state;
        unitIndex = -1;

        // Scans for the first unit able to act. Any unit in state 3, dead, already skipping, or
        // with `data.hpLeft` above zero is marked `skipTurn`. The first remaining unit is
        // highlighted and the scan stops.
        while (unitIndex < units.length - 1)
        {
            unitIndex++;
            activeUnit = units[unitIndex];
            currentUnit = activeUnit;

            if (!(activeUnit.state == 3 || activeUnit.isDead() || activeUnit.skipTurn || activeUnit.data.hpLeft > 0))
            {
                activeUnit.setSelected(true);
                break;
            }
            else
            {
                activeUnit.skipTurn = true;
            }
        }
        
        // Reset so that the next `nextUnit` call increments to slot 0 and re-checks units from the
        // start.
        unitIndex = -1;
    }
    
    public final void render(Graphics2 g)
    {
        // Portrait and gauges go first so the mode layer and panel draw over them.
        drawUnitInfo(g);

        switch(state)
        {
        case -1:
        case 6:
            animateHp(g);
            break;
        case 1:
            drawFightEffect(g);
            break;
        case 2:
            menu.paint(g);
            break;
        case 4:
            // The highlight is re-applied every frame from `targetIndex`, which `tick` moves.
            target = targets[targetIndex];
            target.setSelected(true);
            break;
        case 0:
        case 3:
        case 5:
        }
        
        drawPanel(g);
    }

    /**
     * Phase 0 adds 5 per frame until the offset passes 70 (0 reaches 75 after 15 frames); phase 1
     * then subtracts 5 down to 0 and holds there.
     */
    private final void animateHp(Graphics2 g)
    {
        switch(animPhase)
        {
        case 0:
            hpOffset += 5;
            if (hpOffset > 70)
                animPhase = 1;
            break;

        case 1:
            hpOffset -= 5;

            if (hpOffset <= 0)
                hpOffset = 0;
            break;
        }
    }

    private final void drawUnitInfo(Graphics2 g)
    {
        //如果战斗没开始就退出
        if (!game.visible)
            return;

        // Nothing is drawn for the first 20 frames after the battle becomes visible. The counter
        // is then pinned at 20, so it stops growing and drawing happens every frame.
        delayCounter++;

        if (delayCounter < 20)
            return;

        delayCounter = 20;
        g.drawImageAt(playerImage, 0, 0, 0);
        
        int stars = 0;
        // `headFrame` is clamped to 1..3 to pick one of three equal-width columns of `headImage`;
        // for example, 5 becomes 3, which draws column index 2.
        if ((stars = currentUnit.data.headFrame) < 1)
            stars = 1;
        if (stars > 3)
            stars = 3;

        //绘制头像
        g.drawImageFrame(headImage, 0, 0, headImage.getWidth() / 3, headImage.getHeight(), 0,
                     stars - 1, 0);
        int level = currentUnit.data.getStat("level");
        Renderer.drawNumber(g, Screen.loadImage("num3"), level, 17, 39, 3, 0);
        //绘制怒气
        drawGauge(g, angerImage, 42, 8, currentUnit.data.anger, currentUnit.data.getStat("benneng"));
        //绘制血
        EquipScreen.drawClipped(g, hpImage, 61, 13, currentUnit.data.curHp,
                            currentUnit.data.maxHp(), 0);
        //绘制经验
        EquipScreen.drawClipped(g, exImage, 52, 28, currentUnit.data.exp, currentUnit.data.maxExp(), 0);
    }

    public final void drawGauge(Graphics2 g, Image img, int x, int y, int value, int max)
    {
        // The current clip is saved so it can be restored after the partial draw.
        int clipX = g.getClipLeft();
        int clipY = g.getClipTop();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Fills bottom-up: clip height is image height × value / max, shifted down by the unfilled
        // part, with max 0 treated as 1. For example, height 40, value 30 and max 120 give a 10 px
        // strip starting at y + 30.
        g.setClipRect(x, (y + img.getHeight()) - (img.getHeight() * value) / (max == 0 ? 1 : max), img.getWidth(), (img.getHeight() * value) / (max == 0 ? 1 : max));
        g.drawImageAt(img, x, y, 0);
        g.setClipRect(clipX, clipY, clipW, clipH);
    }
    
    private final void drawPanel(Graphics2 g)
    {
        // The HUD sprite is drawn even when there is no unit to describe; the method returns after
        // it in that case.
        hudSprite.draw(g);
        
        Mob focus;
        PlayerData data;

        switch(state)
        {
        // In wheel mode the panel describes the acting unit; in every other state it shows the
        // current target.
        case 1:
            if ((focus = activeUnit) == null)
                return;
            data = focus.data;
            break;
        default:
            if ((focus = target) == null)
                return;
            data = focus.data;
            break;
        }
        
        int level;
        level = data.getStat("level");

        // Horizontal HP fill scaled by curHp / maxHp across the hpstate image width.
        drawClippedBar(g, data.curHp, data.maxHp(), hpStateImage.getWidth(),
                hpStateImage.getHeight(), hudX, hudY, hpStateImage);
        g.drawImageAt(flyImage, flyX, flyY, 3);

        int iconId;

        // Skills with an icon index draw that frame of the shared ModalScreen panel at a fixed
        // spot; other skills fall back to their name as text.
        if ((iconId = getIconIndex(data.skillId)) > -1)
        {
            ModalScreen.panel.setFrame(iconId);
            ModalScreen.panel.setPosition(102, 278);
            ModalScreen.panel.draw(g);
        }
        else
        {
            String name = Config.getSkillName(data.skillId);

            g.setColor(0xf9f282);
            g.drawText(name, hudX + 48, hudY - 17, 0);
        }

        Renderer.drawNumber(g, numberImage, level,
                hudX + hpStateImage.getWidth() - 60,
                hudY - 15, 0, 0);

        Spell marker;
        BuffList buffs = focus.buffs;
        int count = buffs.count;
        int offset = 0;

        // Only buffs with charges above zero are drawn, 28 px (0x1c) apart; `offset` counts drawn
        // icons only, so skipped buffs leave no gap.
        for (int i = 0; i < count; i++)
        {
            marker = buffs.get(i);

            if (marker.getCharges() > 0)
            {
                marker.draw(g, (hudX + 8) + offset * 0x1c, hudY + 9, 16);
                offset++;
            }
        }
    }

    //获取技能图标索引
    public final int getIconIndex(int skillId)
    {
        // Maps a skill id to an icon frame, and unmapped ids return -1; for example, ids 70..81
        // map to frames 0..11 in order.
        int idx = -1;
        
        switch(skillId)
        {
        case 1:
            idx = 53;
            break;
        case 2:
            idx = 55;
            break;
        case 3:
            idx = 54;
            break;
        case 4:
            idx = 20;
            break;
        case 7:
            idx = 12;
            break;
        case 8:
            idx = 13;
            break;
        case 9:
            idx = 14;
            break;
        case 25:
            idx = 15;
            break;
        case 68:
            idx = 18;
            break;
        case 69:
            idx = 17;
            break;
        case 70:
            idx = 0;
            break;
        case 71:
            idx = 1;
            break;
        case 72:
            idx = 2;
            break;
        case 73:
            idx = 3;
            break;
        case 74:
            idx = 4;
            break;
        case 75:
            idx = 5;
            break;
        case 76:
            idx = 6;
            break;
        case 77:
            idx = 7;
            break;
        case 78:
            idx = 8;
            break;
        case 79:
            idx = 9;
            break;
        case 80:
            idx = 10;
            break;
        case 81:
            idx = 11;
            break;
        case 93:
            idx = 19;
            break;
        case 94:
            idx = 16;
            break;
        }

        return idx;
    }

    public final void drawClippedBar(Graphics2 g, int value, int max, int width, int height, int x,
                                int y, Image img)
    {
        // The caller's clip is saved so the bar clip does not leak into later drawing.
        int bckX = g.getClipLeft();
        int bckY = g.getClipTop();
        int bckWidth = g.getClipWidth();
        int bckHeight = g.getClipHeight();

        // Clip width is width × value / max; for example, width 100, value 30 and max 120 show 25
        // px.
        g.setClipRect(x, y, (width * value) / max, height);
        g.drawImageAt(img, x, y, 0);
        g.setClipRect(bckX, bckY, bckWidth, bckHeight);
    }

    private final void drawFightEffect(Graphics2 g)
    {
        fightSprite.draw(g);
    }
    
    public final void tick()
    {
        switch(state)
        {
        case 1:
            // Two key masks rotate the slot through the six wheel entries in opposite directions
            // via `wrapIndex`, then update the wheel frame.
            if (Engine.isKeyPressed(2560))
            {
                skillIndex = IoUtil.wrapIndex(skillIndex, 6, 0);
                startFightEffect(skillIndex, 0);
            }
            else if (Engine.isKeyPressed(1280))
            {
                skillIndex = IoUtil.wrapIndex(skillIndex, 6, 1);
                startFightEffect(skillIndex, 1);
            }

            if (Engine.isKeyPressed(20480))
                executeCommand();
            
            break;
            
        case 2:
            menu.update();
            break;
            
        case 4:
            if (Engine.isKeyPressed(1280))
            {
                // The old target is deselected before moving, so only one unit stays highlighted.
                targets[targetIndex].setSelected(false);
                targetIndex = IoUtil.wrapIndex(targetIndex, targets.length, 0);
                targets[targetIndex].setSelected(true);
            }

            if (Engine.isKeyPressed(2560))
            {
                targets[targetIndex].setSelected(false);
                targetIndex = IoUtil.wrapIndex(targetIndex, targets.length, 1);
                targets[targetIndex].setSelected(true);
            }

            if (Engine.isKeyPressed(20480))
            {
                targets[targetIndex].setSelected(false);
                // If `castOn` refuses (blocked range or self-targeting), the last pending record
                // is popped to go back a step.
                if (!castOn(targets[targetIndex].id))
                    resumeAction();
            }

            if (Engine.isKeyPressed(8192))
            {
                targets[targetIndex].setSelected(false);
                resumeAction();
                // Returns so the shared cancel check below does not pop a second record in the
                // same tick.
                return;
            }
            
            break;
            
        case 5:
            waitCounter++;
            
            if (waitCounter >= 4)
                nextUnit();
            
            break;
            
        case 6:
            waitCounter--;

            if (waitCounter <= 0)
            {
                game.phase = 2;
                animPhase = 0;
                state = -1;
            }
            break;
            
        case 3:
            new ChoiceScreen(1, this);
            // Returns before the shared cancel check at the end of `tick`.
            return;
            
        case -1:
        case 0:
        case 7:
        default:
            break;
        }

        // In every state except 3 and a cancel during target selection, the cancel key pops the
        // latest pending record.
        if (Engine.isKeyPressed(8192))
            resumeAction();
    }

    /**
     * Direction 0 uses frames 12..17 and direction 1 uses frames 6..11; for example, slot 2 in
     * direction 0 shows frame 14.
     */
    public final void startFightEffect(int skillId, int dir)
    {
        switch (dir)
        {
        case 0:
            fightSprite.setFrame(skillId+12);
            break;
            
        case 1:
            fightSprite.setFrame(skillId+6);
            break;
        }
    }

    /**
     * Enters a mode and applies `arg`: the wheel slot and frame for 1, the pre-selected menu entry
     * for 2, and the target cursor for 4.
     */
    public final void setState(byte state, int arg)
    {
        this.state = state;

        switch(state)
        {
        case 1:
            skillIndex = arg;
            fightSprite.setFrame(arg);
            break;

        case 2:
            commandMenu.setItems(activeUnit.skills);
            commandMenu.select(arg);
            break;

        case 4:
            targetIndex = arg;
            break;

        case 0:
        case 3:
        case 5:
        case 6:
        default:
            break;
        }
    }

    //执行技能
    public final void confirmSkill(Object choice, int index)
    {
        // An item choice skips the ban check, and `lastState` is passed on so `castSkill` does not
        // queue a record for the item screen.
        boolean skipBanCheck = false;
        byte lastState = state;

        switch(state)
        {
        case 2:
            activeSkill = (Skill)choice;
            break;

        case 3:
            // The item produces its own Skill, whose caster is the active unit's data; stages
            // below 3 switch to target selection.
            activeSkill = ((Item)choice).createAction();
            activeSkill.caster = activeUnit.data;

            if (activeSkill.getStage() < 3)
                state = 4;

            skipBanCheck = true;
            break;
            
        case 1:
        case 4:
            break;
        }

        // The target cursor always restarts at the first candidate.
        targetIndex = 0;
        castSkill(index, skipBanCheck, lastState);
    }

    //使用技能
    private final void castSkill(int arg, boolean skipBanCheck, int lastState)
    {
        // Ban check on the skill code; on failure a message is shown and the state is left
        // unchanged.
        if (!skipBanCheck && activeUnit.isCodeBanned(activeSkill.getCode()))
        {
            Config.showMessage(game, "已被禁止使用魔法技能");
            return;
        }

        //特殊召唤类型
        if (activeSkill.mode == -1)
        {
            //获取同组单位
            targets = battleMap.getUnits(activeUnit.side);
            //没有召唤地点了
            if (targets.length > 2)
                Config.showMessage(game, "没有可召唤的位置");
            else
            {
                // A record is queued so cancel can return here, unless the choice came from the
                // item screen.
                if (lastState != 3)
                {
                    queueAction(state, arg, unitIndex, activeUnit.id);
                }

                castOn(-1);
            }
            return;
        }

        short targetCode;
        Mob[] enemies;

        targetCode = activeSkill.targetCode;
        // A null list means no valid target; the unit keeps its current mode.
        enemies = battleMap.findTargets(targetCode, activeUnit);
        if (enemies == null)
            Config.showMessage(game, "没有可选目标");
        else
        {
            targets = enemies;

            if (lastState != 3)
                queueAction(state, arg, unitIndex, activeUnit.id);

            //阶段大于2时随机指定一个目标
            if (activeSkill.getStage() > 2)
            {
                // Skills of stage 3 or more choose their target at random from the candidates,
                // with no cursor.
                int targetIdx = IoUtil.randomRange(0, enemies.length - 1);

                castOn(enemies[targetIdx].id);
            }
            else
            {
                // Target code 4 (self) always targets the caster; any other code opens target
                // selection starting at index 0.
                if (targetCode != 4)
                {
                    //否则打开选择界面
                    setState((byte)4, 0);
                    return;
                }
                
                // Only target code 4 reaches this point; it casts on the acting unit without a
                // cursor.
                castOn(activeUnit.id);
            }
        }
    }

    //执行技能指令
    private final void executeCommand()
    {
        switch(skillIndex)
        {
        //普攻
        case 0:
            // A basic attack uses the unit's default skill; `lastState` -1 lets `castSkill` queue
            // a wheel record for this slot.
            activeSkill = activeUnit.defaultSkill;
            castSkill(skillIndex, true, -1);
            break;
            
        //技
        case 1:
            // The skill menu opens only if the unit has skills; a wheel record is queued first so
            // cancel returns to slot 1.
            if (activeUnit.skills.size > 0)
            {
                queueAction(1, skillIndex, unitIndex, activeUnit.id);
                queueOrDefault((byte)2, 1);
            }
            break;

        case 2:
            queueAction(1, skillIndex, unitIndex, activeUnit.id);
            queueOrDefault((byte)3, 1);
            break;

        case 3:
            new ChoiceScreen(0, this);
            break;

        //逃跑
        case 4:
            // Fleeing needs bit 2 of `uiFlags`. The unit is marked as skipping either way, and a
            // 60 roll leaves the battle through `host.goBack`; otherwise play moves to the next
            // unit.
            if ((game.uiFlags & 2) != 0)
            {
                activeUnit.skipTurn = true;
                
                if (IoUtil.roll(60))
                    host.goBack();
                else
                {
                    Config.showMessage(this, "逃跑失败!");
                    activeUnit.setSelected(false);
                    nextUnit();
                }
            }
            else Config.showMessage(this, "不能使用逃!");
            break;

        //灭
        case 5:
            // Needs bit 4 of `uiFlags`; the dialog's answer comes back through `onEvent` or
            // `onAction`.
            if ((game.uiFlags & 4) != 0)
            {
                Dialog dialog = new Dialog(this, "是否使用灭?需要花费15000金币!", new String[]{"使用", "不使用"});

                dialog.show(this);
            }
            else Config.showMessage(this, "不能使用灭");
            break;
        }
    }


    public final void onEvent(byte eventId, int result)
    {
        switch(eventId)
        {
        case 2:
            // Event 2 opens an SmsPayScreen unless the story lock is on and "openJuqing" is not
            // enabled.
            if (Config.storyLocked && !Screen.isEnabled("openJuqing"))
                break;

            MainMIDlet.isWibu = true;
            SmsPayScreen next;

            next = new SmsPayScreen(4, this);
            next.show(this);
            break;
            
        //战斗中途付费
        case 6:
            switch(result)
            {
            case 0:
                // Result 0 charges 15000 gold when the balance covers it and resolves the turn
                // with `true`; otherwise it reports an insufficient balance.
                if (Config.gold < 15000)
                {
                    Dialog dialog = new Dialog(this, "余额不足！");
                    dialog.show(this);
                }
                else
                {
                    Config.gold -= 15000;
                    if (Config.gold < 0)
                        Config.gold = 0;
                    game.resolveTurn(true);
                }
                break;
            }
            break;
        }
    }
    
    //付费结果
    public final void onAction(int result)
    {
        // Result 0 deducts 15000 gold without checking the balance, clamps the total at zero, and
        // resolves the turn.
        switch(result) 
        {
        case 0: //直接付费
            Config.gold -= 15000;
            
            if (Config.gold < 0)
                Config.gold = 0;

            game.resolveTurn(true);
            break;
        }
    }
    
    //执行攻击
    private final boolean castOn(int targetId)
    {
        // Id -1 is the summon path: no target lookup or self check, and the action is set with
        // target id 0.
        if (targetId != -1)
        {
            //检查是否禁止近程技能
            if (activeUnit.isBlocked(activeSkill.getRangeCode()))
            {
                Config.showMessage(game, "已被禁止使用近程技能！");
                return false;
            }
            
            // Finds the chosen unit among the candidates by id.
            for (int i = 0; i < targets.length; i++)
            {
                if (targets[i].id != targetId)
                    continue;

                target = targets[i];
                break;
            }

            //检查能否对自己使用
            if ((activeSkill.targetCode & 0x4) == 0 && target.equals(activeUnit))
            {
                Config.showMessage(game, "不能对自己使用！");
                return false;
            }
            
            activeUnit.setAction(target.id, activeSkill);
        }
        else
        {
            activeUnit.setAction(0, activeSkill);
        }

        // After the unit's actions are appended, the top record is kept only if it is a wheel
        // (state 1) record. A later cancel from the next unit then reopens this unit's wheel, not
        // its menu or cursor.
        activeUnit.collectActions(pendingActions);
        activeUnit.setSelected(false);

        byte[] frontAction = (byte[])pendingActions.elementAt(pendingActions.size() - 1);

        if (frontAction[0] != 1)
        {
            pendingActions.removeElement(frontAction);
        }
        
        nextUnit();
        return true;
    }

    //下一个行动者
    private final void nextUnit()
    {
        // Clears the chosen skill before the next unit starts choosing.
        activeSkill = null;
        unitIndex++;
        // Past the last unit, the round ends: index back to 0, countdown state 6, and the pending
        // history is cleared.
        if (unitIndex >= units.length)
        {
            unitIndex = 0;
            state = 6;
            pendingActions.removeAllElements();
            return;
        }

        activeUnit = units[unitIndex];
        currentUnit = activeUnit;
        // Half the unit's speed, using integer division; for example, speed 15 gives 7.
        Skill.turnBonus = activeUnit.data.speed / 2;

        // Same skip rule as `beginTurn`. The recursive call advances the index by one each time,
        // so it ends at state 6 after the last unit.
        if (activeUnit.state == 3 || activeUnit.isDead() || activeUnit.skipTurn
                || activeUnit.data.hpLeft > 0)
        {
            activeUnit.skipTurn = true;
            nextUnit();
            return;
        }
        
        activeUnit.setSelected(true);
        // Opens the wheel, pre-selecting the unit's stored slot when its entry 0 is a wheel
        // action.
        queueOrDefault((byte)1, 0);
    }

    //添加物品
    public final static void addEntry(Item item)
    {
        // Looks among bag slots with flag 4 for an entry equal to the item and bumps its count;
        // without a match, or with no such slots, the item is added as a new entry.
        ItemSlot[] slots = Config.bag.listSlotsByFlag(4);
        
        if (slots == null)
        {
            Config.bag.addItem(item);
            return;
        }
        
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i].info.equals(item))
            {
                slots[i].info.count++;
                return;
            }
        }
        
        Config.bag.addItem(item);
    }

    private final void resumeAction()
    {
        // With no history there is nothing to undo.
        if (pendingActions == null || pendingActions.size() <= 0)
            return;

        byte[] frontAction = (byte[])pendingActions.elementAt(pendingActions.size() - 1);

        // Byte 3 of the record is the unit index saved by `queueAction`.
        unitIndex = frontAction[3];

        // The unit being left is deselected, and an item it was about to use goes back into the
        // bag.
        if (activeUnit != null)
        {
            activeUnit.setSelected(false);

            //如果是扔出去的道具
            if (activeUnit.pendingItem != null)
            {
                addEntry(activeUnit.pendingItem);
                activeUnit.pendingItem = null;
            }
        }

        // The recorded unit becomes active again; its pending item is also returned, and `acting`
        // is cleared so it can choose again.
        activeUnit = units[unitIndex];

        if (activeUnit != null)
        {
            currentUnit = activeUnit;
            activeUnit.setSelected(true);

            //如果是扔出去的道具
            if (activeUnit.pendingItem != null)
            {
                addEntry(activeUnit.pendingItem);
                activeUnit.pendingItem = null;
            }

            activeUnit.acting = false;
        }

        // Re-enters the recorded mode with its saved argument, then drops the record.
        setState(frontAction[0], frontAction[1]);

        if (frontAction[0] == 1)
            fightSprite.setFrame(frontAction[1]);

        pendingActions.removeElement(frontAction);
    }

    private final void queueAction(int actionId, int arg, int unitIndex, int mobId)
    {
        // Byte order is {state, arg, mob id, unit index}; each value is cast to byte, so values
        // above 127 wrap negative.
        byte[] actionHistory = new byte[]{(byte)actionId, (byte)arg, (byte)mobId, (byte)unitIndex};

        pendingActions.addElement(actionHistory);
    }

    private final void queueOrDefault(byte actionId, int arg)
    {
        byte[] queuedAction;

        //优先处理排队过的行动指令
        if (activeUnit.queuedActions != null && activeUnit.queuedActions.size() > arg &&
            (queuedAction = (byte[])activeUnit.queuedActions.elementAt(arg))[0] == actionId)
        {
            setState(actionId, queuedAction[1]);
        }
        else
        {
            setState(actionId, 0);
        }
    }
}
