package com.renmevik.hdgold.dialpad;

import butterknife.ButterKnife;

import com.renmevik.hdgold.R;

/**
 * ButterKnife binder for CallActivity. It looks up each view by id and casts it to the field's
 * type. The quoted field names appear only in error messages, and not all of them match the
 * fields.
 */
public class CallActivity$$ViewBinder<T extends CallActivity> implements ButterKnife.ViewBinder<T>
{
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source)
	{

		// findRequiredView fails when the id is missing from the layout, so every id here must
		// exist there.
		target.callerNameView = finder.castView(finder.findRequiredView(source, R.id.callview_callerName, "field 'calleName'"),
				R.id.callview_callerName, "field 'calleName'");

		target.callStatusView = finder.castView(finder.findRequiredView(source, R.id.callview_callDuration, "field 'callStatusView'"),
				R.id.callview_callDuration, "field 'callStatusView'");

		target.callerPhoto = finder.castView(finder.findRequiredView(source, R.id.icon, "field 'calle_photo'"), R.id.icon, "field 'calle_photo'");

		target.hangupButton = finder.castView(finder.findRequiredView(source, R.id.callview_hangup_button, "field 'declineBtn'"),
				R.id.callview_hangup_button, "field 'declineBtn'");

		target.loudSpeakerButton = finder.castView(finder.findRequiredView(source, R.id.call_loudSpeaker_button, "field 'loudspeaker'"),
				R.id.call_loudSpeaker_button, "field 'loudspeaker'");

		target.muteButton = finder.castView(finder.findRequiredView(source, R.id.call_mute_button, "field 'muteButton'"), R.id.call_mute_button,
				"field 'muteButton'");

		target.dtmfButton = finder.castView(finder.findRequiredView(source, R.id.call_dtmf_button, "field 'dtmfButton'"), R.id.call_dtmf_button,
				"field 'dtmfButton'");

		target.acceptContainer = finder.castView(finder.findRequiredView(source, R.id.container_accept, "field 'containerAccept'"), R.id.container_accept,
				"field 'containerAccept'");
		// No castView here, since the field is a plain View.
		target.imageAccept = finder.findRequiredView(source, R.id.image_accept, "field 'imageAccept'");
		target.rippleBackground = finder.castView(finder.findRequiredView(source, R.id.content, "field 'rippleBackground'"), R.id.content,
				"field 'rippleBackground'");
		target.callControlContainer = finder.castView(finder.findRequiredView(source, R.id.container_call_control, "field 'containerCallControl'"),
				R.id.container_call_control, "field 'containerCallControl'");

		target.holdButton = finder.castView(finder.findRequiredView(source, R.id.call_hold_button, "field 'callHoldButton'"), R.id.call_hold_button,
				"field 'callHoldButton'");

	}

	@Override
	public void unbind(T target)
	{
		// Clears every view reference so none is used after unbind.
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
