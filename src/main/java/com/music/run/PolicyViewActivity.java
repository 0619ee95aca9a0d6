/*
 * Displays the privacy policy, bundled as an HTML asset, in a WebView, with a button that closes
 * the screen.
 */
package com.music.run;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PolicyViewActivity extends Activity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.policy_activity );

        // Set the policy content.
		WebView webView = ( WebView )findViewById( R.id.policyWebView );
        webView.loadUrl( "file:///android_asset/privacy_policy.html" );

        // Close this window.
        Button btnClose = ( Button )findViewById( R.id.btnClosePolicy );
        // Close button.
        btnClose.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // finish returns to whichever screen started this one.
                finish();
            } //onClick
        });

    } //onCreate

} //PolicyViewActivity
