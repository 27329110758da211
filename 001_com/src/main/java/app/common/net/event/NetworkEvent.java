package app.common.net.event;

/** The box's network changed (the news screen checks whether it is connected again). */
public class NetworkEvent {
}
