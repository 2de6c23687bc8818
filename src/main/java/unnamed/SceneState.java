package unnamed;

/**
 * 场景的状态: 剧情或过场进行中时 busy, 地图不显示图标也不拾取
 */
public final class SceneState {
    /**
     * Plain flag. Nothing in this class sets or clears it.
     */
    public boolean busy;
}
