/*
 * Builds dialogs on a shared normal layout with a title, an optional message or custom body, and
 * up to two buttons. Callers chain the Builder setters, each of which returns the builder, and
 * then call create(), which reads every stored field once. Setter calls made after that do not
 * change a dialog that was already created. Button clicks are passed to the DialogInterface
 * listeners along with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. createWithView skips the
 * shared layout and shows only the caller's view.
 */
package com.cyroren.gallery.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.gallery.R;

public class CustomDialog extends Dialog {
	
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Collects dialog settings; every field stays null until it is set, and a null text is how
	 * create() knows to hide a button or skip the body.
	 */
	public static class Builder {
		private Context context;
        private String message;
        private String title;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource overloads resolve the text right away through the builder's context and
         * cast the result to String.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCustomView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * Text and listener are stored together; a null listener keeps the button visible with its
         * text but attaches no click handler.
         */
        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Inflates the layout into a dialog with the Dialog style and sets the title even when it
         * is null. A message takes precedence over a custom view; the custom view replaces the
         * content container's children only when no message was set.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            ((TextView)layout.findViewById(R.id.title)).setText(title);
            // set the confirm button
            if (positiveText != null) {
            	((Button)layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                	((Button)layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	// The dialog captured here is the one being built, so the
                                	// listener receives that same dialog as its DialogInterface.
                                	positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
            	// if no confirm button just set the visibility to GONE
            	layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
            	((Button)layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                	((Button)layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
            	// A missing negative text hides the cancel button in the same way, so a dialog
            	// with neither text shows no buttons.
            	layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
            	((TextView)layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
            	((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
            	((LinearLayout)layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
        
        /**
         * Wraps the given view directly in a dialog with the Dialog style, its width filling the
         * parent; the title, message, buttons and listeners set on the builder are ignored.
         */
        public CustomDialog createWithView( View v ){
        	final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
        	dialog.addContentView(v, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	return dialog;
        }
		
	}
	
}
