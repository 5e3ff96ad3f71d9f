package com.lorvebex.android.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.lorvebex.android.R

/**
 * One web page under a toolbar: extras "url" and "title". It shows the help page and the checkout
 * page of a paid join. The billing provider ends a checkout by sending the page to an address with
 * a "success" parameter; the screen then closes with RESULT_OK and that outcome as the boolean
 * extra "success". Leaving it any other way cancels.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("title")

        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                finishOnReturn(request.url)

            @Deprecated("Called below API 24")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                finishOnReturn(Uri.parse(url))
        }
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    /** True (the page is not loaded) when the address ends the checkout. */
    private fun finishOnReturn(url: Uri): Boolean {
        val success = url.getQueryParameter("success") ?: return false
        setResult(Activity.RESULT_OK, Intent().putExtra("success", success.toBoolean()))
        finish()
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
