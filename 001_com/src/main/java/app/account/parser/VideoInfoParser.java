/*
 * Turns one JSON object describing a video into a Video, using org.json opt lookups so that
 * missing keys fall back to defaults instead of failing. Arrays of names become string or integer
 * lists through the parseStringList and parseIntList helpers of the JsonParser2 base. The episodes
 * and trailer_episodes arrays are parsed by ItemListParser with EpisodeParser. Each parsed episode
 * then has its thumbnail and duration fields overwritten with a corner tag's type and text, taken
 * from episode_corner_tag. Errors inside the body are printed rather than thrown, so a caller gets
 * a partly filled Video.
 */
package app.account.parser;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.ActionEntry;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.error.ParseException2;
import app.account.error.ValidationException;

public class VideoInfoParser extends JsonParser2<Video> {

	@Override
	public Video parse(Object data) throws ParseException2, ValidationException {
		if (data == null) {
			return null;
		}

		Video video = new Video();
		try {
			JSONObject jsonObject = (JSONObject) data;

			// optString without a default returns an empty string for a missing key, so these
			// string fields end up empty rather than null when the key is absent.
			video.id = jsonObject.optString("_id");// 视频ID(字符串)
			video.cid = jsonObject.optString("cid");// 分类ID(字符串)
			video.title = jsonObject.optString("title");// 标题(字符串)
			video.status = jsonObject.optInt("status", 1);// 在线状态(整型)(默认值为1)
			video.isMovie = jsonObject.optInt("is_movie", 0);// 是否电影(整型)(默认值为0)
			video.isSeries = jsonObject.optInt("is_series", 0);// 是否连续剧(整型)(默认值为0)
			video.isTrailer = jsonObject.optInt("is_trailer", 0);// 是否预告片(整型)(默认值为0)
			video.showIntro = jsonObject.optInt("show_intro", 0);// 是否显示演员、分类等信息(整型)(默认值为0)
			video.episodeSelectorStyle = jsonObject.optString("episode_selector_style", "empty");// 选集样式(字符串)(默认值为empty)
			video.updateText = jsonObject.optString("updatetext", "选集"); // (字符串)(默认值为选集)
			video.orderDirection = jsonObject.optInt("order_direction");// 选集排序方式
			video.defaultDefinition = jsonObject.optInt("default_definition", -1);// 默认清晰度(整型)(默认值为-1)

			video.poster = jsonObject.optString("poster");// 竖版海报URL(字符串)
			video.intro = jsonObject.optString("intro");// 视频简介(字符串)
			video.year = jsonObject.optString("year");// 年份(字符串)
			video.actors = parseStringList(jsonObject.optJSONArray("actors"));// 演员(数组)
			parseStringList(jsonObject.optJSONArray("presenter"));// 主持人(数组)
			parseStringList(jsonObject.optJSONArray("director"));// 导演(数组)
			video.infoText = jsonObject.optString("infotext", "").trim();// (字符串)
			video.verboseInfoText = jsonObject.optString("verbose_infotext", "").trim();// (字符串)
			video.types = parseStringList(jsonObject.optJSONArray("type"));// 类型(数组)
			video.areas = parseStringList(jsonObject.optJSONArray("area"));// 地区(数组)
			video.categoryId = jsonObject.optInt("category_id", 0);// (整型)
			video.cornerTagType = jsonObject.optString("corner_tag_type"); // 角标类型(字符串)
			video.cornerTagText = jsonObject.optString("corner_tag_text"); // 角标内容(字符串)

			jsonObject.optString("durations");

			video.startPosition = jsonObject.optInt("start_position", -1);// 片头时长(整型)
			video.endPosition = jsonObject.optInt("end_position", -1);// 片尾时长(整型)
			video.mark = jsonObject.optString("mark"); // (字符串)

			video.expand = jsonObject.optJSONObject("expand");// 扩展信息(字典)

			jsonObject.optString("free_info"); // 免费信息
			video.sourcesLength = jsonObject.optInt("sources_length"); // 总集数(整型)
			video.curEpisode = jsonObject.optInt("cur_episode"); // 当前更新到的集数(整型)
			video.maxEpisode = jsonObject.optInt("max_episode"); // (整型)(要更新到多少集)

			JSONArray ids = jsonObject.optJSONArray("merged_ids");
			// The list is built even when merged_ids is absent, so mergedIds becomes an empty list
			// rather than null in that case.
			List<String> mergeIdList = new ArrayList<String>();
			if (ids != null) {
				for (int i = 0; i < ids.length(); i++) {
					mergeIdList.add(ids.optString(i));
				}
			}
			video.mergedIds = mergeIdList; // (数组)
			video.pinyin = jsonObject.optJSONArray("pinyin");
			video.fullPinyin = jsonObject.optJSONArray("full_pinyin");
			video.isFinish = jsonObject.optInt("is_finish"); // 是否完结(整型)

			video.payStatus = jsonObject.optInt("pay_status");

			// vip相关
			JSONArray vip_types = jsonObject.optJSONArray("vip_type");
			// vipTypes and tryTime are only assigned when vip_type is an array; otherwise they
			// keep their Video defaults.
			if (vip_types != null) {
				video.vipTypes = parseIntList(vip_types);

				String trytimes = jsonObject.optString("trytime");
				// A trytime of "360" gives 360, and a missing or empty value gives 0. A
				// non-numeric value makes parseLong throw, which the outer catch handles, so every
				// field after this point is skipped.
				if (StringUtil.isNotEmpty(trytimes)) {
					video.tryTime = Long.parseLong(trytimes);

				} else {
					video.tryTime = 0;
				}
			}

			JSONObject jsonText = jsonObject.optJSONObject("zone");
			if (jsonText != null) {
				// setPlayInfo receives the zone's id, title and category_id, each an empty string
				// when its key is absent.
				video.setPlayInfo(jsonText.optString("id"),
						jsonText.optString("title"),
						jsonText.optString("category_id"));
			}

			video.subtitles = ActionEntry.parseList(jsonObject.optJSONArray("subtitle"));
			JSONObject episodeCornerTagJson = jsonObject
					.optJSONObject("episode_corner_tag");
			JSONArray jsonArray = jsonObject.optJSONArray("episodes");
			if (jsonArray != null) {
				video.episodes = (List) new ItemListParser(new EpisodeParser())
						.parse(jsonArray);

				if (CollectionUtil.isNotEmpty(video.episodes)) {
					// Each non-null episode gets a back-reference to this Video through album.
					for (Episode episode : video.episodes) {
						if (episode != null) {
							episode.album = video;
						}
					}
				}
				// Tags are applied only when there are episodes and episode_corner_tag is an
				// object. A missing vip or free entry leaves its type and text null, so the
				// matching episodes get null thumbnail and duration.
				if (CollectionUtil.isNotEmpty(video.episodes)
						&& episodeCornerTagJson != null) {
					JSONObject vipTagJson = episodeCornerTagJson
							.optJSONObject("vip");
					String vipCornerType = null;
					String vipCornerText = null;
					if (vipTagJson != null) {
						vipCornerType = vipTagJson.optString("type");
						vipCornerText = vipTagJson.optString("text");
					}
					JSONObject freeTagJson = episodeCornerTagJson
							.optJSONObject("free");
					String freeCornerType = null;
					String freeCornerText = null;
					if (freeTagJson != null) {
						freeCornerType = freeTagJson.optString("type");
						freeCornerText = freeTagJson.optString("text");
					}
					// Episode.isPaid picks the tag: paid episodes take the vip pair and all others
					// take the free pair, replacing whatever EpisodeParser put in those fields.
					for (Episode episode : video.episodes) {
						// 这里用thumbnail和duration存储角标
						if (episode.isPaid()) {
							// VIP视频 显示VIP角标
							episode.thumbnail = vipCornerType;
							episode.duration = vipCornerText;
						} else {
							// 免费视频 显示免费角标
							episode.thumbnail = freeCornerType;
							episode.duration = freeCornerText;
						}
					}
				}
			}
			jsonArray = jsonObject.optJSONArray("trailer_episodes"); // 预告片(剧集信息)(数组)
			if (jsonArray != null) {
				// Trailer episodes use the same parser but get no album link, and every one takes
				// the trailer tag whatever isPaid says.
				video.trailerEpisodes = (List) new ItemListParser(new EpisodeParser())
						.parse(jsonArray);
				if (CollectionUtil.isNotEmpty(video.trailerEpisodes)
						&& episodeCornerTagJson != null) {
					JSONObject trailerTagJson = episodeCornerTagJson
							.optJSONObject("trailer");
					String trailerCornerType = null;
					String trailerCornerText = null;
					if (trailerTagJson != null) {
						trailerCornerType = trailerTagJson.optString("type");
						trailerCornerText = trailerTagJson.optString("text");
					}
					for (Episode episode : video.trailerEpisodes) {
						// 这里用thumbnail和duration存储角标
						episode.thumbnail = trailerCornerType;
						episode.duration = trailerCornerText;
					}
				}
			}
			// Rating has its own try so that a bad value does not end the whole parse. A missing
			// key gives "0" and so 0.0, "8.5" gives 8.5f, and a non-numeric string is printed and
			// resets rating to 0. A present but empty string skips assignment.
			try {
				String rating = jsonObject.optString("rating", "0");
				if (rating != null && !"".equals(rating)) {
					video.rating = Float.parseFloat(rating);// (小数)
				}
			} catch (Exception e) { // 防止解析rating失败
				e.printStackTrace();
				video.rating = 0;
			}
			video.coverImage = jsonObject.optString("cover_image"); // 封面图(字符串)
			video.animateBackground = jsonObject.optString("animate_background"); // 动态背景图(字符串)
			video.recommendType = jsonObject.optString("recommend_type");// 推荐位类型(字符串)
			video.recommendMark = jsonObject.optString("recommend_mark");// (字符串)
			video.chineseName = jsonObject.optString("chinese_name");// 中文名称(字符串)
			video.linkItemId = jsonObject.optString("link_item_id");// 关联资源的ID(字符串)
			video.isAnimate = jsonObject.optInt("is_animate");// (整型)
			video.autoPlay = jsonObject.optInt("auto_play");// 是否自动播放(整型)
			video.extra = jsonObject.optString("extra");
			video.nameId = jsonObject.optString("name_id");

			// 动态背景图对应的静态jpg地址
			if (video.animateBackground == null || video.animateBackground.length() == 0) {
				video.staticBackground = null;
			} else {
				video.staticBackground = video.animateBackground.replace(".gif", ".jpg");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return video;
	}
}
