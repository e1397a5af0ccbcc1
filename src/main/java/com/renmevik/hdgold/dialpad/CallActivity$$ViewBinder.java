/*
 * Copies view references from the inflated call layout into the package-visible fields of a
 * CallActivity, and clears them again on unbind. Each lookup goes through findRequiredView, so a
 * layout lacking any of the twelve ids fails at bind time rather than leaving a field null. unbind
 * nulls the same twelve fields so the activity stops holding the views.
 */
package com.renmevik.hdgold.dialpad;

import butterknife.ButterKnife;

import com.renmevik.hdgold.R;

/**
 * ButterKnife binder for CallActivity. It looks up each view by id and casts it to the field's
 * type. The quoted field names appear only in error messages.
 */
public class CallActivity$$ViewBinder<T extends CallActivity> implements ButterKnife.ViewBinder<T>
{
	/**
	 * The source is what the finder searches, which is the activity itself when it calls
	 * ButterKnife.bind(this). Because every view is required, the layout set by setContentView
	 * must contain all these ids before this runs.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source)
	{

		target.callerNameView = finder.castView(finder.findRequiredView(source, R.id.callview_callerName, "field 'callerNameView'"),
				R.id.callview_callerName, "field 'callerNameView'");

		target.callStatusView = finder.castView(finder.findRequiredView(source, R.id.callview_callDuration, "field 'callStatusView'"),
				R.id.callview_callDuration, "field 'callStatusView'");

		// callerPhoto is bound to the generic icon id, and castView turns that view into a
		// CircleImageView, so the view under that id must be of that type.
		target.callerPhoto = finder.castView(finder.findRequiredView(source, R.id.icon, "field 'callerPhoto'"), R.id.icon, "field 'callerPhoto'");

		target.hangupButton = finder.castView(finder.findRequiredView(source, R.id.callview_hangup_button, "field 'hangupButton'"),
				R.id.callview_hangup_button, "field 'hangupButton'");

		target.loudSpeakerButton = finder.castView(finder.findRequiredView(source, R.id.call_loudSpeaker_button, "field 'loudSpeakerButton'"),
				R.id.call_loudSpeaker_button, "field 'loudSpeakerButton'");

		target.muteButton = finder.castView(finder.findRequiredView(source, R.id.call_mute_button, "field 'muteButton'"), R.id.call_mute_button,
				"field 'muteButton'");

		target.dtmfButton = finder.castView(finder.findRequiredView(source, R.id.call_dtmf_button, "field 'dtmfButton'"), R.id.call_dtmf_button,
				"field 'dtmfButton'");

		target.acceptContainer = finder.castView(finder.findRequiredView(source, R.id.container_accept, "field 'acceptContainer'"), R.id.container_accept,
				"field 'acceptContainer'");
		// imageAccept is declared as a plain View, so the found view is assigned without castView.
		target.imageAccept = finder.findRequiredView(source, R.id.image_accept, "field 'imageAccept'");
		target.rippleBackground = finder.castView(finder.findRequiredView(source, R.id.content, "field 'rippleBackground'"), R.id.content,
				"field 'rippleBackground'");
		target.callControlContainer = finder.castView(finder.findRequiredView(source, R.id.container_call_control, "field 'callControlContainer'"),
				R.id.container_call_control, "field 'callControlContainer'");

		target.holdButton = finder.castView(finder.findRequiredView(source, R.id.call_hold_button, "field 'holdButton'"), R.id.call_hold_button,
				"field 'holdButton'");

	}

	/**
	 * Reverses bind over exactly the same fields; after it, any activity code that touches them
	 * sees null.
	 */
	@Override
	public void unbind(T target)
	{
		target.callerNameView = null;
		target.callStatusView = null;
		target.callerPhoto = null;
		target.hangupButton = null;
		target.loudSpeakerButton = null;
		target.muteButton = null;
		target.dtmfButton = null;
		target.acceptContainer = null;
		target.imageAccept = null;
		target.rippleBackground = null;
		target.callControlContainer = null;
		target.holdButton = null;
	}
}
