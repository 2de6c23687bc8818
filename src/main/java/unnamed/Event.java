package unnamed;

// Component2 处理的事件
public final class Event {
}
