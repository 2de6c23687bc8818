/*
 * Runs the map scene: onShow loads the MapLevel for Screen.mapId, points the static player at
 * Config.playerEntity, registers the map and the shared entities vector with the host, and may
 * start map music. Each tick goes through a fixed chain: input lock, special keys, the
 * blocking-layer check, a random encounter that pushes a BattleScreen, and finally the direction
 * keys in processInput. Direction moves go through map.tryMove and checkCollision, and the
 * collision check also decides which EventScript is focused for openTalkDialog. onHide clears the
 * static entity list and releases the map, so onShow must run again before tick or render touch
 * the map.
 */
package unnamed;

import com.MainMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图场景
 */
public final class MapScene extends Widget {
    /**
     * 操作提示标识
     */
    private static Image tipImage;
    static {
        // Loaded once for the class, so every MapScene instance shares the same tip image.
        tipImage = IoUtil.loadImage("/res/ui/tip.png");
    }
    /**
     * 玩家实体
     */
    public static MapEntity player;
    /**
     * 实体列表
     */
    public final static Vector entities;
    static {
        // Starts with room for 5 entities and grows by 5; the vector is static, so onHide empties
        // it for the next scene.
        entities = new Vector(5, 5);
    }
    /**
     * 移动次数
     */
    private int actionCount;
    /**
     * 闲置次数
     */
    private int idleTicks;
    /**
     * 输入锁定（显示更新文档时）
     */
    private boolean inputLocked;
    /**
     * 背景音乐
     */
    private static SoundPlayer music;
    /**
     * 地图类定义
     */
    private MapLevel map;
    /**
     * 更新文档
     */
    private Painter updateDoc;
    /**
     * 暂停菜单
     */
    private PauseMenu pauseMenu;

    /**
     * 游戏菜单图标、购物图标
     */
    private Image menuImage, shopImage;
    {
        // Unlike tipImage, these icons are loaded again for each new MapScene.
        menuImage = IoUtil.loadImage("/res/ui/gameMenu.png");
        shopImage = IoUtil.loadImage("/res/ui/shop.png");
    }

    /**
     * 地图进入类型（默认0），0：普通方式进入；1：存点读取进入；
     */
    private byte entryMode = 0;

    /**
     * 当前聚焦或碰撞的实体
     */
    private MapEntity focusedEntity;

    /**
     * Static, so hiding the icons affects every MapScene until it is set back.
     */
    public static boolean showIcons = true;
    /**
     * 图标帧数 ( ui-gameMenu.png )
     */
    public static int iconFrame = 0;

    public MapScene() {
    }

    /**
     * An entryMode above zero is passed to host.setMode in onShow; zero leaves the host mode
     * unchanged.
     */
    public MapScene(int entryMode) {
        this();
        this.entryMode = (byte) entryMode;
    }

    /**
     * 处理用户输入
     * @return 循环重启标记
     */
    private final boolean processInput() {
        // 指示NPC对话
        if (openTalkDialog()) {
            return true;
        }
        // Counts every processInput call that did not open a dialog; it is reset only when the
        // player hits the blocking layer.
        this.idleTicks++;
        Inventory bag = Config.bag;
        MapEntity hero = Config.playerEntity;

        // Each direction branch follows the same pattern: set the action only inside the map
        // margin, count it, then undo both if the move is rejected; tryMove runs even when the
        // margin check skipped setAction.
        if (Engine.isPressed(1024)) {
            if (MapScene.player.getX() > 10) {
                MapScene.player.setAction((byte) 2);
                this.actionCount++;
            }
            // A true result from tryMove, or touching an active entity, rolls the step back;
            // bag.gather then runs only after an accepted step.
            if (this.map.tryMove(hero, true) || checkCollision()) {
                MapScene.player.clearAction();
                this.actionCount--;
                return false;
            }
            bag.gather(MapScene.player);
            return false;
        } else if (Engine.isPressed(2048)) {
            if (MapScene.player.getX() <= (this.map.width - 10)) {
                MapScene.player.setAction((byte) 3);
                this.actionCount++;
            }
            if (this.map.tryMove(hero, true) || checkCollision()) {
                MapScene.player.clearAction();
                this.actionCount--;
                return false;
            }
            bag.gather(MapScene.player);
            return false;
        } else if (Engine.isPressed(256)) {
            // When not flying the player can move up from y 16 or more; when flying the else
            // branch applies and needs y 30 or more, so for example y 20 moves on foot but not in
            // flight.
            if (MapScene.player.getY() >= 16 && !MapLevel.flying) {
                MapScene.player.setAction((byte) 1);
                this.actionCount++;
            } else {
                if (MapScene.player.getY() >= 30) {
                    MapScene.player.setAction((byte) 1);
                    this.actionCount++;
                }
            }
            if (this.map.tryMove(hero, true) || checkCollision()) {
                MapScene.player.clearAction();
                this.actionCount--;
                return false;
            }
            bag.gather(MapScene.player);
            return false;
        } else if (Engine.isPressed(512)) {
            if (MapScene.player.getY() <= (this.map.height - 4)) {
                MapScene.player.setAction((byte) 0);
                this.actionCount++;
            }
            if (this.map.tryMove(hero, true) || checkCollision()) {
                MapScene.player.clearAction();
                this.actionCount--;
                return false;
            }
            bag.gather(MapScene.player);
            return false;
        } else if (Engine.isReleased(16777215)) {
            bag.gather(MapScene.player);
            MapScene.player.stop();
            return false;
        }
        return false;
    }

    /**
     * 主逻辑
     */
    public final void tick() {
        // 显示更新文档时不处理输入
        if (this.inputLocked) {
            return;
        }
        // These key checks form one else-if chain, so at most one special key is handled per tick,
        // and each one blocks the blocked-layer and encounter checks below it for that tick.
        if (Engine.isKeyPressed(32)) {
            if (Screen.isEnabled("openfly")) {      // 开启飞行
                if (MapLevel.flying) {
                    // Only landing is checked: a true result from tryMove with false means the
                    // current spot cannot be landed on, and the flight state stays unchanged.
                    if (this.map.tryMove(Config.playerEntity, false)) {    // 此处无法降落
                        Config.showMessage(Engine.current.getScreen(), "此处无法降落，请另寻找他处");
                        return;
                    }
                }
                MapLevel.flying = !MapLevel.flying;
                // Turning this flag off also stops showGatherResult from starting battles until
                // something turns it on again.
                if (SoundPlayer.isOn()) {
                    SoundPlayer.setOn(false);
                }
                // 状态切换
                if (MapLevel.flying) {
                    MapScene.player.setFace(137);
                    Config.followMode = true;
                } else {
                    MapScene.player.reset();
                    Config.followMode = false;
                }
                // Placed after the face or reset change so the map positions the player in its new
                // state.
                this.map.place(MapScene.player);
            } else if (Config.storyLocked && !Screen.isEnabled("openJuqing")) {
                Config.showMessage(this, "未开通此功能！");
            } else {
                MainMIDlet.isWibu = true;
                final SmsPayScreen payScreen = new SmsPayScreen(3, null);
                payScreen.show(this);
            }
        } else if (Engine.isKeyPressed(16)) {      // 创建提示弹窗并打开
            if (Screen.popupCount > 0) {
                new MessageDialog(Screen.buildPopup(Screen.popupCount)).show(this);
            }
        } else if (Engine.isKeyPressed(8192)) {     // 打开暂停菜单
            // The pause menu opens only while the SoundPlayer flag is off; showGatherResult turns
            // that flag off when it starts an encounter.
            if (!SoundPlayer.isOn()) {
                // 停止玩家动作
                MapScene.player.stop();
                // 创建暂停菜单界面
                MapScene.iconFrame = 1;
                // Frame 1 selects the lower half of gameMenu.png in render while the pause menu is
                // shown.
                this.pauseMenu = new PauseMenu();
                this.pauseMenu.show(this);
            }
        } else if (Engine.isKeyPressed(4096)) {     // 打开主菜单
            if (!Config.storyLocked || Screen.isEnabled("openJuqing")) {      // 若剧情锁定则不能跳出
                new MainMenuScreen().show(this);
            }
        } else if (this.map.isBlocked(MapScene.player.painter)) {        // 检测主角是否碰撞阻挡层
            MapScene.player.stop();
            this.idleTicks = 0;
            this.actionCount = 0;
            return;
        } else if (showGatherResult()) {      // 遇敌 ( showGatherResult() )
            host.pushScreen(new BattleScreen(), true);
            return;
        } else if (!Config.followMode && this.map != null && this.map.musicEnabled && music != null) {
            music.refresh();
        }
        // 接收方向按键、动作处理
        if (processInput()) {
            return;
        }
    }

    /**
     * 检查是否发生碰撞
     *
     * @return 是否发生碰撞
     */
    private final boolean checkCollision() {
        boolean widthIntersect = false;
        final int size = MapScene.entities.size();
        for (int i = 0; i < size; i++) {
            final MapEntity npc;
            if ((npc = (MapEntity) MapScene.entities.elementAt(i)).active) {
                // NPC的碰撞盒
                final Painter npcBox = npc.painter;
                // 玩家的碰撞盒
                final Painter playerBox = MapScene.player.painter;

                // The player box is narrowed by 4 pixels on each side and both boxes lose 8 pixels
                // of height; a player box at x 100 with width 16 is tested as x 104 with width 8.
                widthIntersect = IoUtil.intersects(
                        npcBox.getX(0), npcBox.getY(0), npcBox.getWidth(0), npcBox.getHeight(0) - 8,
                        (playerBox.getX(0) + 4), playerBox.getY(0), (playerBox.getWidth(0) - 8), (playerBox.getHeight(0) - 8)
                );

                if (widthIntersect) {         // 玩家主角碰撞到NPC触发
                    // Any intersecting active entity counts as a collision, but only an
                    // EventScript becomes focusedEntity; state 0 is set only when it is not
                    // pending.
                    if (npc instanceof EventScript) {
                        if (this.focusedEntity != null) {
                            // 消除旧实体聚焦
                            this.focusedEntity.setState((byte) -1);
                            this.focusedEntity = null;
                        }
                        // 设置聚焦的事件脚本并显示状态
                        this.focusedEntity = (EventScript) npc;
                        if (this.focusedEntity.pending) {
                            return true;
                        }
                        npc.setState((byte) 0);
                        return true;
                    }
                    return true;
                }
                // 消除旧实体聚焦
                if (this.focusedEntity != null) {
                    this.focusedEntity.setState((byte) -1);
                    this.focusedEntity = null;
                }
            }
        }
        return false;
    }

    /**
     * 与NPC对话
     *
     * @return 是否与NPC对话
     */
    private final boolean openTalkDialog() {
        // A dialog opens only for an entity focused by the last collision; consuming the key keeps
        // tick from handling the same press again.
        if (this.focusedEntity != null && Engine.isKeyPressed(20480)) {
            new SelectScreen((EventScript) this.focusedEntity).show(Engine.current.getScreen());
            Engine.consumeKey();
            return true;
        }
        return false;
    }

    @Override
    public final void onHide() {
        // The entity vector and map are released before focus is cleared, and input is reset so no
        // held key carries into the next screen.
        entities.removeAllElements();
        map.dispose();
        MapEntity.scriptRunning = false;
        if (this.focusedEntity != null) {
            this.focusedEntity.setState((byte) -1);
            this.focusedEntity = null;
        }
        this.map = null;
        Engine.clearInput();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Each time the scene is enabled, pending events are checked, which may lock input until
        // the update document finishes.
        super.setEnabled(enabled);

        // 弹窗展示
        this.showPendingPopups();
    }

    @Override
    public final void onShow() {
        Sound.play(IoUtil.getPath((byte) 0, "map", (byte) 3));
        if (this.entryMode > 0) {       // 存点进入
            // Only a non-zero entry mode, such as loading from a save point, changes the host
            // mode.
            host.setMode(this.entryMode);
        }
        Screen.setLoadProgress(10);
        // 设置玩家
        MapScene.player = Config.playerEntity;
        // 设置地图
        this.map = MapLevel.load(Screen.mapId, Config.bag, Config.dropTable);
        // On foot the map uses enter; while flying it calls tryMove instead.
        if (!MapLevel.flying) {
            this.map.enter(MapScene.player);
        } else {
            this.map.tryMove(MapScene.player, true);
        }

        // The map and the shared entity vector are handed to the host together.
        host.addWidgets(map, entities);

        // 播放地图背景音乐
        if (this.map.musicEnabled) {        // 开启音乐
            if (SoundPlayer.isAvailable(Screen.mapId)) {
                try {
                    music = new SoundPlayer(Screen.mapId);
                } catch (IOException ex) {
                    // If creating the player fails, music keeps its previous static value, which
                    // may be null.
                    ex.printStackTrace();
                }
            }
        } else {        // 禁用地图音乐
            // With map music disabled no player is created; only the map id is stored in
            // SoundPlayer.pendingMapId.
            SoundPlayer.pendingMapId = Screen.mapId;
        }

        Screen.setLoadProgress(90);

        // Skipped while the host scene state is busy, matching render, which also hides its
        // overlays then.
        if (!this.host.sceneState.busy) {
            // 主角填充背包
            Config.bag.gather(MapScene.player);
        }

        Screen.setLoadProgress(100);
    }

    /**
     * 场景渲染
     *
     * @param g 画笔
     */
    public final void render(Graphics2 g) {
        // 渲染地图
        this.map.draw(g);

        // 绘制背景音乐
        if (!Config.followMode && !MapLevel.flying && this.map != null && this.map.musicEnabled && music != null) {
            music.render(g);
        }
        // 绘制界面图标与地图名称
        if (!this.host.sceneState.busy) {
            // The menu image holds two frames stacked vertically, so drawImageFrame with full
            // width and half height picks the row by iconFrame.
            if (MapScene.showIcons) {
                // 游戏菜单 ( ui/gameMenu.png )：右下角
                g.drawImageFrame(this.menuImage, Screen.rightX, Screen.bottomY, this.menuImage.getWidth(), this.menuImage.getHeight() / 2,
                        0, MapScene.iconFrame, Graphics.BOTTOM | Graphics.RIGHT);
                // 商城 ( ui/shop.png )：左下角
                if (!Config.storyLocked || Screen.isEnabled("openJuqing")) {
                    g.drawImageAt(this.shopImage, 0, Screen.bottomY, Graphics.BOTTOM | Graphics.LEFT);
                }
            }

            // The title frame is as wide as the name in the default font and right-aligned at
            // Screen.rightX, and the green name is drawn with the same right anchor so the two
            // line up.
            String mapName = this.map.getName();
            // 绘制标题框
            final int titleX = Screen.rightX - IoUtil.defaultFont.stringWidth(mapName);
            Renderer.drawFrame(g, titleX, 0, IoUtil.defaultFont.stringWidth(mapName), IoUtil.defaultFont.getHeight(), true);
            // 绘制地图名称
            g.setColor(0x00ff00);
            g.drawText(mapName, Screen.rightX, 0, Graphics.TOP | Graphics.RIGHT);

            // 绘制操作提示 ( ui/tip.png )
            g.drawImageAt(MapScene.tipImage, Screen.centerX, Screen.bottomY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }


    /**
     * 遇敌事件展示
     *
     * @return 是否遇敌
     */
    private final boolean showGatherResult() {
        // Returns true only after queuing spawns; every earlier return leaves BattleScreen
        // untouched.
        if (MapLevel.flying) {     // 飞行屏蔽寻敌计算
            return false;
        }
        if (music == null) {
            return false;
        }
        // 若地图不包含怪物池
        if (this.map.encounter.pool == null || !SoundPlayer.isOn()) {
            return false;
        }
        // 暂停地图音乐播放
        if (music != null) {
            SoundPlayer.setOn(false);
        }
        // 随机刷怪数（1~3）
        final int memberCount = Config.team.getMembers().length;
        // Spawn count is drawn between memberCount - 1 and memberCount + 1, then clamped to 1..3.
        // With 5 members it is always 3.
        int randSpawnNum = IoUtil.randomRange(memberCount - 1, memberCount + 1);
        if (randSpawnNum > 3) {
            randSpawnNum = 3;
        }
        if (randSpawnNum <= 0) {
            randSpawnNum = 1;
        }
        // 随机刷怪等级
        int mobLevel = Config.team.getStep();
        // 设置攻击风格，出现随机怪物
        BattleScreen.setFightStyle(this.map.encounter.fightStyle);
        // Level is drawn from step minus 3 to step plus 1, then clamped to the encounter range;
        // max is applied first, so if minLevel exceeds maxLevel the result is minLevel.
        for (int i = 0; i < randSpawnNum; i++) {
            int randMobId = IoUtil.randomElement(this.map.encounter.pool);
            int randMobLevel = IoUtil.randomRange(mobLevel - 3, mobLevel + 1);

            if (randMobLevel > this.map.encounter.maxLevel) {
                randMobLevel = this.map.encounter.maxLevel;
            }
            if (randMobLevel < this.map.encounter.minLevel) {
                randMobLevel = this.map.encounter.minLevel;
            }

            BattleScreen.addSpawn(randMobId, randMobLevel);
        }
        return true;
    }

    /**
     * 显示待处理弹窗
     */
    private final void showPendingPopups() {
        final int[] events;
        if ((events = Screen.pendingEvents()).length > 0) {
            // Input is locked when any event is pending, but only event 1 builds a Painter whose
            // onFinish unlocks it.
            this.inputLocked = true;

            for (int i = 0; i < events.length; i++) {
                switch (events[i]) {
                    case 1:       // 更新文档
                        if (this.updateDoc == null) {
                            // Built once and reused; later event 1 entries only consume the event.
                            this.updateDoc = new Painter(
                                    IoUtil.getPath((byte) 1, "updatedoc", (byte) 1),
                                    IoUtil.getPath((byte) 1, "updatedoc", (byte) 0)) {
                                @Override
                                public final void onFinish() {
                                    // When the document finishes, input is unlocked and the
                                    // Painter is rewound to frame 0 for the next time it is shown.
                                    setInputLocked(MapScene.this, false);
                                    getUpdateDoc(MapScene.this).setFrame(0);
                                }
                            };
                            this.updateDoc.setPosition(Screen.centerX, Screen.centerY);
                        }
                        // Consumed so the same event is not handled again on the next setEnabled.
                        Screen.consumeEvent(1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets the lock and returns the value it set.
     */
    public final static boolean setInputLocked(final MapScene scene, boolean inputLocked) {
        scene.inputLocked = inputLocked;
        return inputLocked;
    }

    public final static Painter getUpdateDoc(final MapScene scene) {
        return scene.updateDoc;
    }

}
