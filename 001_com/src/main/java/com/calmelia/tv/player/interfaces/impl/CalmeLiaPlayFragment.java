/*
 * Player fragment that takes a JSON video description, turns it into PlayData and starts playback
 * through the parent fragment. When the view is created, a validity check decides the expired
 * flag. If the check fails, a message is shown and a plain placeholder view replaces the player.
 * hasPlayed tracks whether a play is under way, so a new video first logs the stop of the previous
 * one. Volume calls talk directly to the music stream through AudioManager.
 */
package com.calmelia.tv.player.interfaces.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelia.tv.logger.entity.DefinitionType;
import com.calmelia.tv.logger.entity.PlayData;
import com.calmelia.tv.player.interfaces.ISohuMediaControllerCallback;
import com.calmelia.tv.player.interfaces.ICalmeLiaPlayer;
import com.calmelia.tv.player.interfaces.ICalmeLiaPlayerCallback;
import com.calmelia.tv.player.play.PlayFragment;
import com.calmelia.tv.player.play.SohuMediaController;
import com.calmelia.tv.player.util.play.PlayUtil;

import org.json.JSONObject;

/**
 * Wraps PlayFragment behind ICalmeLiaPlayer. While expired is true, playback calls are ignored and
 * getters return 0, false or null. Volume calls bypass this gate and only need audioManager from
 * onCreate.
 */
public final class CalmeLiaPlayFragment extends PlayFragment
    implements ICalmeLiaPlayer
{

    public CalmeLiaPlayFragment()
    {
        // The fragment starts expired, so gated calls are ignored until onCreateView has passed
        // the validity check.
        expired = true;
        // Starting as true makes the first setVideoParam skip the stop log, since nothing has
        // played yet.
        hasPlayed = true;
    }

    /**
     * vid, sid and cid are read first; if that part fails the result is null. Later fields are
     * read in a nested try, so a failure there still returns PlayData with ids but default extras.
     * As a side effect it sets the inherited definitionType and currentDefinition. For example,
     * {"vid":5,"definition":2} gives FLUENCY and currentDefinition 2.
     */
    private PlayData parseVideoParam(String param)
    {
        PlayData playdata;
        try
        {
            JSONObject jsonobject = new JSONObject(param);
            long vid = jsonobject.isNull("vid") ? 0L : jsonobject.getLong("vid");
            long sid = jsonobject.isNull("sid") ? 0L : jsonobject.getLong("sid");
            int cid = jsonobject.isNull("cid") ? 0 : jsonobject.getInt("cid");
            playdata = new PlayData();
            playdata.setSid(sid);
            playdata.setVid(vid);
            playdata.setCid(cid);
            try
            {
                int playOrder = jsonobject.isNull("playOrder") ? 0 : jsonobject.getInt("playOrder");
                int position = jsonobject.isNull("position") ? 0 : jsonobject.getInt("position");
                int vcount = jsonobject.isNull("vcount") ? 0 : jsonobject.getInt("vcount");
                int orderType = jsonobject.isNull("orderType") ? 0 : jsonobject.getInt("orderType");
                String title = jsonobject.isNull("title") ? "" : jsonobject.getString("title");
                String passport = jsonobject.isNull("passport") ? "" : jsonobject.getString("passport");
                boolean fee = jsonobject.isNull("isFee") ? false : jsonobject.getBoolean("isFee");
                int definitionValue;
                if (jsonobject.isNull("definition"))
                {
                    // A missing definition falls back to 31, which maps to ORIGINAL.
                    definitionValue = 31;
                } else
                {
                    definitionValue = jsonobject.getInt("definition");
                }
                switch (definitionValue)
                {
                case 1:
                    definitionType = DefinitionType.HIGH;
                    break;
                case 2:
                    definitionType = DefinitionType.FLUENCY;
                    break;
                case 21:
                    definitionType = DefinitionType.SUPER;
                    break;
                case 31:
                    definitionType = DefinitionType.ORIGINAL;
                    break;
                default:
                    // An unknown value also maps to ORIGINAL, but currentDefinition below still
                    // keeps the raw number.
                    definitionType = DefinitionType.ORIGINAL;
                    break;
                }
                currentDefinition = definitionValue;
                playdata.setVcount(vcount);
                playdata.setOrderType(orderType);
                playdata.setPlayOrder(playOrder);
                playdata.setStartTime(position);
                playdata.setVideoTitle(title);
                playdata.setPassport(passport);
                playdata.setFee(fee);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            playdata = null;
        }
        return playdata;
    }

    @Override
    public final void downVolume()
    {
        // Stream 3 is AudioManager.STREAM_MUSIC, a direction of -1 lowers it one step, and flag 1
        // shows the system volume UI.
        audioManager.adjustStreamVolume(3, -1, 1);
    }

    @Override
    public final int getBufferPercentage()
    {
        int i;
        if (expired)
        {
            i = 0;
        } else
        {
            i = super.getBufferPercentage();
        }
        return i;
    }

    @Override
    public final int getCurrentPosition()
    {
        int i;
        if (expired)
        {
            i = 0;
        } else
        {
            i = super.getCurrentPosition();
        }
        return i;
    }

    @Override
    public final int getCurrentVolume()
    {
        return audioManager.getStreamVolume(3);
    }

    @Override
    public final int getDuration()
    {
        int i;
        if (expired)
        {
            i = 0;
        } else
        {
            i = super.getDuration();
        }
        return i;
    }

    /**
     * Not gated by expired, unlike the playback getters.
     */
    public final int getEndTime()
    {
        return super.getTVEndTime();
    }

    @Override
    public final int getMaxVolume()
    {
        return audioManager.getStreamMaxVolume(3);
    }

    public final int getStartTime()
    {
        return super.getTVStartTime();
    }

    @Override
    public final SurfaceView getSurfaceView()
    {
        SurfaceView surfaceview;
        if (expired)
        {
            surfaceview = null;
        } else
        {
            surfaceview = super.getSurfaceView();
        }
        return surfaceview;
    }

    @Override
    public final int getVideoHeight()
    {
        int i;
        if (expired)
        {
            i = 0;
        } else
        {
            i = super.getVideoHeight();
        }
        return i;
    }

    @Override
    public final int getVideoWidth()
    {
        int i;
        if (expired)
        {
            i = 0;
        } else
        {
            i = super.getVideoWidth();
        }
        return i;
    }

    @Override
    public final boolean isPlaying()
    {
        boolean flag;
        if (expired)
        {
            flag = false;
        } else
        {
            flag = super.isPlaying();
        }
        return flag;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // "audio" is Context.AUDIO_SERVICE; every volume method depends on this field.
        audioManager = (AudioManager)context.getSystemService("audio");
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater layoutinflater, android.view.ViewGroup viewgroup, Bundle bundle)
    {
        Context context = this.context;
        // Validity check driven by build-time configuration values (model prefix and expiry date)
        boolean valid;
        checkValid:
        {
            // The device model is compared against a configured prefix, case-insensitively; a
            // non-matching model makes the player invalid without checking the date.
            if (!TextUtils.isEmpty("") && "".equals("1"))
            {
                String model = Build.MODEL;
                String lowerModel;
                if (TextUtils.isEmpty(model))
                {
                    lowerModel = "";
                } else
                {
                    lowerModel = model.toLowerCase();
                }
                boolean modelMatches;
                if (!TextUtils.isEmpty(""))
                {
                    String prefix = "".toLowerCase();
                    modelMatches = !TextUtils.isEmpty(lowerModel) && lowerModel.startsWith(prefix);
                } else
                {
                    modelMatches = false;
                }
                if (!modelMatches)
                {
                    valid = false;
                    break checkValid;
                }
            }
            // The second gate compares a configured date with today through
            // PlayUtil.compareWithToday.
            valid = !(!TextUtils.isEmpty("0") && "0".equals("1")
                    && !(!TextUtils.isEmpty("2014-12-30") && PlayUtil.compareWithToday("2014-12-30") != -1));
        }
        View view;
        if (!valid)
        {
            PlayUtil.showMessage(this.context, "\u64AD\u653E\u5668\u5DF2\u7ECF\u8FC7\u671F");
            // Marks the fragment expired so every gated playback call becomes a no-op.
            expired = true;
            view = new RelativeLayout(this.context);
            RelativeLayout relativelayout = (RelativeLayout)view;
            // Placeholder: a full-size layout with centred content (gravity 17), a grey background
            // and white text.
            relativelayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
            relativelayout.setGravity(17);
            relativelayout.setBackgroundColor(-7829368);
            TextView textview = new TextView(this.context);
            textview.setTextColor(-1);
            textview.setText("(\u2299\uFF10\u2299)");
            relativelayout.addView(textview, new android.view.ViewGroup.LayoutParams(-2, -2));
        } else
        {
            expired = false;
            view = super.onCreateView(layoutinflater, viewgroup, bundle);
        }
        return view;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Reset so a fragment that is reused starts without a pending stop log.
        hasPlayed = true;
    }

    @Override
    public final void onError(MediaPlayer mediaplayer, int i, int j)
    {
        super.onError(mediaplayer, i, j);
    }

    @Override
    public final void pause()
    {
        if (!expired)
        {
            // Routed to the parent's onPauseDoWhat rather than a pause method.
            super.onPauseDoWhat();
        }
    }

    @Override
    public final void resume()
    {
        if (!expired)
        {
            super.resume();
        }
    }

    @Override
    public final void seekTo(int i)
    {
        if (!expired)
        {
            super.seekTo(i);
        }
    }

    @Override
    public final void setCurrentDefinition(int i)
    {
        if (!expired)
        {
            DefinitionType definitiontype = DefinitionType.ORIGINAL;
            switch (i)
            {
            case 1:
                definitiontype = DefinitionType.HIGH;
                break;
            case 2:
                definitiontype = DefinitionType.FLUENCY;
                break;
            case 21:
                definitiontype = DefinitionType.SUPER;
                break;
            case 31:
                definitiontype = DefinitionType.ORIGINAL;
                break;
            default:
                break;
            }
            // The raw number is passed on to changeDefinition, including values outside the four
            // listed.
            super.changeDefinition(i);
        }
    }

    @Override
    public final void setDimeension(int i, int j)
    {
        if (!expired)
        {
            super.setDimeension(i, j);
        }
    }

    @Override
    public final void setDimeensionFullScreen()
    {
        if (!expired)
        {
            super.setDimeensionFullScreen();
        }
    }

    @Override
    public final void setDimeensionVideoBigest()
    {
        if (!expired)
        {
            super.setDimeensionVideoBigest();
        }
    }

    @Override
    public final void setJump(boolean flag)
    {
        if (!expired)
        {
            super.setJump(flag);
        }
    }

    @Override
    public final void setMediaController(SohuMediaController sohumediacontroller, ISohuMediaControllerCallback isohumediacontrollercallback)
    {
        if (!expired)
        {
            super.setMediaController(sohumediacontroller, isohumediacontrollercallback);
        }
    }

    @Override
    public final void setPlayerCallback(ICalmeLiaPlayerCallback isohutvplayercallback)
    {
        if (!expired)
        {
            super.setPlayerCallback(isohutvplayercallback);
        }
    }

    @Override
    public final void setVideoParam(String s)
    {
        if (!expired)
        {
            // hasPlayed false means a video started since the last reset, so its stop is logged
            // before the new one begins.
            if (!hasPlayed)
            {
                logStop(true);
            } else
            {
                hasPlayed = false;
            }
            // Stored so the parent can use it; it is null when the JSON ids could not be read.
            playData = parseVideoParam(s);
            super.startPlay2(playData);
        }
    }

    @Override
    public final void setVolume(int i)
    {
        // Sets an absolute level on the music stream, showing the volume UI.
        audioManager.setStreamVolume(3, i, 1);
    }

    @Override
    public final void start()
    {
        if (!expired)
        {
            super.start();
        }
    }

    @Override
    public final void stop()
    {
        if (!expired)
        {
            super.stopPlay();
        }
    }

    @Override
    public final void suspend()
    {
        if (!expired)
        {
            super.suspend();
        }
    }

    @Override
    public final void upVolume()
    {
        audioManager.adjustStreamVolume(3, 1, 1);
    }

    private boolean expired;
    private boolean hasPlayed;
    private AudioManager audioManager;
    private PlayData playData;
}
