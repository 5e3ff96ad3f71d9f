package com.lorvebex.android.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import app.databinding.TutorialVideoBinding
import app.host.ActivityCallbacks
import com.lorvebex.android.R
import w7.UserPreferences

/**
 * The tutorial, played once after the first sign-in and once after the first join. Closing it,
 * or its end, opens the app's content. The video is a placeholder (res/raw/tutorial_video).
 */
class TutorialVideoActivity : AppCompatActivity() {
    private lateinit var binding: TutorialVideoBinding
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TutorialVideoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.closeImage.setOnClickListener { openContent() }
    }

    override fun onStart() {
        super.onStart()
        val player = ExoPlayer.Builder(this).build()
        this.player = player
        binding.videoView.player = player
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    openContent()
                }
            }
        })
        player.setMediaItem(MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.tutorial_video)))
        player.playWhenReady = true
        player.prepare()
    }

    override fun onStop() {
        super.onStop()
        binding.videoView.player = null
        player?.release()
        player = null
    }

    private fun openContent() {
        if (isFinishing) {
            return
        }
        startActivity(Intent(this, ContentActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    companion object {
        /** Records that the tutorial was shown, so the first sign-in does not open it again. */
        @JvmStatic
        fun markShown(callbacks: ActivityCallbacks) {
            UserPreferences().isShowTutorialMedia = true
        }
    }
}
