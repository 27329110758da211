/*
 * Detects main-thread stalls by chaining a Choreographer frame callback that compares consecutive
 * frame timestamps while the app state is 0, and runs StackSampler alongside it to collect
 * main-thread stacks. When a gap exceeds Util.getBlockThreshold() milliseconds, it records the gap
 * in nanoseconds and hands itself to the listener, which can read the duration, the last frame
 * time and the sampler. start and stop post the callback changes to the main looper and start or
 * stop the sampler. Below Jelly Bean nothing is created and both calls do nothing.
 */
package com.networkbench.agent.impl.anr;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.Util;

import java.util.concurrent.TimeUnit;

public class BlockMonitor {
   private static Logger logger = LoggerFactory.getLogger();

   BlockFrameCallback frameCallback;

   private StackSampler sampler;

   private static BlockMonitor instance;

   BlockCallback listener = new BlockNotifier();

   /**
    * Holds the last detected gap in nanoseconds, not milliseconds, and is overwritten on each
    * block.
    */
   private long blockDuration = 0l;

   /**
    * Zero means there is no previous frame to compare against, so the next frame only sets the
    * baseline.
    */
   private long lastFrameNanos = 0;

   private long lastFrameMillis = 0;

   private BlockMonitor() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         frameCallback = new BlockFrameCallback();
         sampler = StackSampler.getInstance();
      }
   }

   public static BlockMonitor getInstance() {
      if (instance == null) {
         synchronized (BlockMonitor.class) {
            if (instance == null) {
               instance = new BlockMonitor();
            }
         }
      }
      return instance;
   }

   public final void start() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Util.isAnrEnabled(AgentConfig.getInstance().getFeatureFlags())) {
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
               try {
                  Choreographer.getInstance().postFrameCallback(frameCallback);
               } catch (Throwable e) {
               }
            }
         });
         // The sampling period spreads SAMPLE_LIMIT samples over one threshold; for example, a
         // 2000 ms threshold gives one stack every 100 ms.
         sampler.start(Util.getBlockThreshold() / StackSampler.SAMPLE_LIMIT);
      }
   }

   public final void stop() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Util.isAnrEnabled(AgentConfig.getInstance().getFeatureFlags())) {
         // Resetting the baseline keeps the first frame after a restart from counting the stopped
         // interval as a block.
         lastFrameNanos = 0;
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
               try {
                  Choreographer.getInstance().removeFrameCallback(frameCallback);
               } catch (Throwable e) {
               }
            }
         });
         sampler.stop();
      }
   }

   public final void clearSamples() {
      sampler.getSamples().clear();
   }

   final class BlockFrameCallback implements Choreographer.FrameCallback {
      private BlockFrameCallback() {
      }

      @Override
      public final void doFrame(long frameTimeNanos) {

         try {
            if (AgentConfig.appState == 0) {
               lastFrameMillis = System.currentTimeMillis();
               if (lastFrameNanos > 0) {
                  long diff = frameTimeNanos - lastFrameNanos;
                  long diffMs = TimeUnit.MILLISECONDS.convert(diff, TimeUnit.NANOSECONDS);
                  if (diffMs > Util.getBlockThreshold()) {
                     blockDuration = diff;
                     listener.onBlock(BlockMonitor.this);
                  }
               }
               lastFrameNanos = frameTimeNanos;
            } else {
               lastFrameNanos = 0;
            }
         } catch (Throwable e) {
            logger.debug("error happened in doFrame:" + e.getMessage());
         }
         try {
            // A Choreographer frame callback fires only once, so re-posting it on every frame
            // keeps monitoring going until stop removes it.
            Choreographer.getInstance().postFrameCallback(this);
         } catch (Throwable e) {
         }

      }
   }

   public final long getBlockDuration() {
      return blockDuration;
   }

   public final long getLastFrameMillis() {
      return lastFrameMillis;
   }

   public final StackSampler getSampler() {
      return sampler;
   }
}
