/*
 * Reconciles a zone's stored subscriptions with freshly loaded videos: unknown videos are saved
 * with their current episode and focus 0, and known ones have their focus raised when a newer
 * episode appears.
 */
package app.brand.zone;

import rx.functions.Func1;

import app.dramevo.DrameVoDb;
import app.zone.model.ContentItem;

import com.alvilin.common.api.impl.types.Video;

import java.util.List;
import java.util.Map;

class ZoneUpdateMapper implements Func1 {
    final String zoneType;

    ZoneUpdateMapper(ZoneFetcher owner, String zoneType) {
        this.zoneType = zoneType;
    }

    @Override
    public Object call(Object value) {
        List<Video> result = (List) value;
        Map<String, ContentItem> subs = DrameVoDb.getInstance().getSubscriptionsByZone(this.zoneType);
        for (Video video : result) {
            ContentItem item = subs.get(video.id);
            if (item == null) {
                DrameVoDb.getInstance().saveSubscription(new ContentItem(this.zoneType, video.id, video.curEpisode, 0));
            } else if (video.curEpisode > item.getFocus()) {
                item.setFocus(video.curEpisode);
                DrameVoDb.getInstance().saveSubscription(item);
            }
        }
        return null;
    }
}
