/*
 * Plays one background MIDI track at a time and keeps a bank of WAV clip players. A caller such as
 * GameCanvas.startMusic sets pendingTrack and, via setTrack, the path and loop flag, then calls
 * playTrack. playTrack records the request in requestedTrack, stops any current player and, for
 * track 0, starts a new MIDI player. stop releases the player but keeps the request so resume can
 * replay a looping track, while stopAndReset forgets it. volumeLevel starts at 0 and only
 * setVolume changes it, so nothing plays until a non-zero level is set.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
   /**
    * loadClips fills these slots in its listed order. An entry that throws stops the loading,
    * leaving it and every later slot null.
    */
   public Player[] clips = new Player[17];
   private Player midiPlayer;
   public int savedTrack;
   public int pendingTrack;
   public boolean looping;
   public int requestedTrack;
   public String trackPath;
   public boolean pendingLoop;
   private int volumeLevel;

   public SoundPlayer() {
      this.midiPlayer = null;
   }

   public void loadClips() {
      try {
         this.clips[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/attack_1.wav"), "audio/x-wav");
         this.clips[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/attack_2.wav"), "audio/x-wav");
         this.clips[2] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/attack_3.wav"), "audio/x-wav");
         this.clips[3] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/attack_cri.wav"), "audio/x-wav");
         this.clips[4] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/big_fire.wav"), "audio/x-wav");
         this.clips[5] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/char_atk_1.wav"), "audio/x-wav");
         this.clips[6] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/char_atk_2.wav"), "audio/x-wav");
         this.clips[7] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/char_change.wav"), "audio/x-wav");
         this.clips[8] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/char_die_1.wav"), "audio/x-wav");
         this.clips[9] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/char_die_2.wav"), "audio/x-wav");
         this.clips[10] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/defence.wav"), "audio/x-wav");
         this.clips[11] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/fire.wav"), "audio/x-wav");
         this.clips[12] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/mob_die_2.wav"), "audio/x-wav");
         this.clips[13] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/mob_die_3.wav"), "audio/x-wav");
         this.clips[14] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/run.wav"), "audio/x-wav");
         this.clips[15] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/use_skill.wav"), "audio/x-wav");
         this.clips[16] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/walk_2.wav"), "audio/x-wav");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void setTrack(String path, boolean loop) {
      try {
         this.looping = loop;
         this.trackPath = path;
      } catch (Exception e) {
         return;
      }
   }

   /**
    * The request is copied to requestedTrack before the mute check, so a muted request can still
    * be replayed by resume.
    */
   public void playTrack() {
      int track = this.pendingTrack;
      this.requestedTrack = this.pendingTrack;
      boolean loop = this.looping;
      if (this.volumeLevel == 0) {
         // muted: only remember the loop flag so resume() can restart later
         this.pendingLoop = loop;
      } else {
         // pendingTrack -1 means no new request. It is reset after use, so a repeated call does
         // not restart the same track.
         if (this.pendingTrack != -1) {
            this.stop();
            this.pendingTrack = -1;

            try {
               if (track == 0) {
                  this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(this.trackPath), "audio/midi");
                  this.midiPlayer.prefetch();
                  ((VolumeControl)this.midiPlayer.getControl("VolumeControl")).setLevel(this.volumeLevel * 40);
                  this.midiPlayer.setLoopCount(loop ? -1 : 1);
                  this.midiPlayer.start();
               }
            } catch (Exception e) {
               System.out.println("Error!!!!!!!!!!");
            }

            this.pendingLoop = loop;
         }

      }
   }

   /**
    * Unlike stop, this also clears both track numbers, so a later resume has nothing to restart.
    */
   public void stopAndReset() {
      this.looping = false;
      this.pendingTrack = -1;
      this.requestedTrack = -1;

      try {
         if (this.midiPlayer != null) {
            this.midiPlayer.stop();
            this.midiPlayer.deallocate();
            this.midiPlayer.close();
            this.midiPlayer = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Stops, deallocates and closes the player, then nulls it so the next playTrack builds a fresh
    * one. requestedTrack and pendingLoop are kept for resume.
    */
   public void stop() {
      this.looping = false;

      try {
         if (this.midiPlayer != null) {
            this.midiPlayer.stop();
            this.midiPlayer.deallocate();
            this.midiPlayer.close();
            this.midiPlayer = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void playClip(int i) {
   }

   /**
    * Replays the last requested track only when it was looping. GameCanvas.showNotify calls this
    * during the intro, after hideNotify has stopped the music.
    */
   public void resume() {
      if (this.pendingLoop) {
         if (this.requestedTrack == -1) {
            return;
         }

         this.looping = this.pendingLoop;
         this.pendingTrack = this.requestedTrack;
         this.playTrack();
      }

   }

   /**
    * Only stores the level: a track already playing keeps its volume until the next playTrack, and
    * 0 mutes later requests.
    */
   public void setVolume(int level) {
      try {
         this.volumeLevel = level;
      } catch (Exception e) {
      }

   }
}
