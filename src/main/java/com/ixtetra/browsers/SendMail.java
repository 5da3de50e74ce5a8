package com.ixtetra.browsers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtetra.player.english.Globals;

import org.dralelio.player.english.R;

/**
 * Composes a sharing email from localized labels and hands it to a mail app, then closes itself.
 */
public class SendMail extends Activity {

	EditText textTo;
	
	EditText textSubject;
	// Content EditText view
	EditText textMessage;
	// Send Button on page 
	Button buttonSend;
	// Label string on page
    TextView textLabelTo;
	
	TextView textLabelSubject;
	
	TextView textLabelMessage;
	
	String process;
	String pleasewait;
	TextView textHeader;
	String dralelio;
	// Progress Dialog
	private ProgressDialog pDialog;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_mail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		buttonSend = (Button) findViewById(R.id.buttonSend);
		
		textTo = (EditText) findViewById(R.id.editTextTo);
		
		textSubject = (EditText) findViewById(R.id.editTextSubject);
		
		textMessage =  (EditText) findViewById(R.id.editTextMessage);
		
		textLabelTo = (TextView) findViewById(R.id.textViewPhoneNo);
		
		textLabelSubject=(TextView) findViewById(R.id.textViewSubject);
		
		textLabelMessage = (TextView) findViewById(R.id.textViewMessage);
		
		// Text view displayed as a title
		 textHeader = (TextView) findViewById(R.id.headerText);
		// Progress dialog showing please wait when user is interacting 
		 process= Globals.Content.get("processing");
		 dralelio =Globals.Content.get("bbnTite");
	
		 // The body cannot be edited, so the message sent always starts from the localized
		 // MessageBody.
		 textMessage.setEnabled(false);
		 // Setting back button
		Button backButton = (Button) findViewById(R.id.btn_back_list);
		 int iVal = Globals.LanguageSelectionNumber;
		
		switch(iVal)
		{
			case Globals.ENGLISH: backButton.setBackgroundResource(R.drawable.back_button);
				break;
			case Globals.SPANISH: backButton.setBackgroundResource(R.drawable.back_button_sp);
				break;
			case Globals.PORTUGUESE: backButton.setBackgroundResource(R.drawable.back_button_po);
				break;
			case Globals.SIMPLIFIEDCHINESE: backButton.setBackgroundResource(R.drawable.back_button_sch);
				break;
			case Globals.TRADITIONALCHINESE: backButton.setBackgroundResource(R.drawable.back_button_cht);
				break;
			case Globals.JAPNESE: backButton.setBackgroundResource(R.drawable.back_button_jp);
				break;
			case Globals.KOREAN: backButton.setBackgroundResource(R.drawable.back_button_kor);
				break;
			case Globals.GERMAN: backButton.setBackgroundResource(R.drawable.back_button_ge);
				break;
			case Globals.RUSSIAN: backButton.setBackgroundResource(R.drawable.back_button_ru);
				break;
		}
		
		 // on send button set text to content xml
		buttonSend.setText(Globals.Content.get("SendButton"));
		// Label recipient
		textLabelTo.setText(Globals.Content.get("TO"));
		//emial subject
		textLabelSubject.setText(Globals.Content.get("Subject"));
		// Message 
		textLabelMessage.setText(Globals.Content.get("Message:"));
		// text email subject
	    textSubject.setText(Globals.Content.get("TryBBNforAndriod!"));
	    // message 
	    textMessage.setText(Globals.Content.get("MessageBody"));
	    // text title
		textHeader.setText(Globals.Content.get("PageTitle"));
		//back button listner
		 backButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						pDialog = ProgressDialog.show(SendMail.this, dralelio, process+"...");
						SendMail.this.finish();
					}
					
					return true;
				}
         });
		buttonSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String to = textTo.getText().toString();
				
				String subject = textSubject.getText().toString();
				
				
				String message = textMessage.getText().toString();
				
				// url ti be intgreted as a link into the body of the email
				String urlString = "https://play.google.com/store/apps/details?id=org.dralelio.player.english";
				
				SpannableStringBuilder builder =new SpannableStringBuilder();
				int length ;
				// The builder holds only the link text, and the span covers all of it.
				int start = 0;
				int end= 0;
				// string to be concatanated
				String replaceString = "";
				// concatanating url to hyper text here 
				builder.append(replaceString);
				builder.append(urlString);
				length = builder.length();
				end = length;
				// setting link to string builder
				builder.setSpan(new URLSpan(urlString), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				System.out.println("After set span as builder ::"+ builder);
				// the link takes the placeholder's place in the body, keeping its span
				CharSequence body = TextUtils.replace(message, new String[]{"here."}, new CharSequence[]{builder});
				System.out.println("Message to be delivered ::"+ body);
				
				Intent email = new Intent(Intent.ACTION_SEND);
				
				// EXTRA_EMAIL takes an array. An empty To field yields one empty address.
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to});
				
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
				
				email.putExtra(Intent.EXTRA_TEXT, body);
			
				//need this to prompts email client only
				
				email.setType("message/rfc822");
				
				startActivity(email);
								
				// Closing after startActivity returns the user to the previous screen once the
				// mail app is done.
				SendMail.this.finish();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart resets the subject and body as well as the labels, so any edit to the subject is
		// lost when the screen comes back to the foreground.
		buttonSend.setText(Globals.Content.get("SendButton"));
		
		textLabelTo.setText(Globals.Content.get("TO"));
		
		textLabelSubject.setText(Globals.Content.get("Subject"));
		
		textLabelMessage.setText(Globals.Content.get("Message:"));
		
		textSubject.setText(Globals.Content.get("TryBBNforAndriod!"));
		
		textMessage.setText(Globals.Content.get("MessageBody"));
		
		textHeader.setText(Globals.Content.get("PageTitle"));
	}
	// dissmiss dialog
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the back-button dialog from outliving the finishing activity.
		if(pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
	//program to dissmiss the dialog box when on stop 
	  @Override
	    protected  void onStop(){
	    	super.onStop();
	    	 if(pDialog != null && pDialog.isShowing())
	    	 {
	 	        pDialog.dismiss();
	    	 }
	    }
}
