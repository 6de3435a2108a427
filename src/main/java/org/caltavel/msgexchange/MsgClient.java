/*
 * Acts as the base for message participants. It forwards registration and sending to a shared
 * MsgManager, always passing itself as the sender. Its two listener methods are empty, so a
 * subclass must override them to react to messages.
 */
package org.caltavel.msgexchange;

import org.caltavel.compemu.ILogger;

public class MsgClient
	{
	private MsgManager msg_manager;
	private ILogger logger;

	public void listener(int ID, MsgEvent ev)
		{
		}

	public void listener(int ID)
		{
		}

	public MsgClient(MsgManager msg_manager, ILogger logger)
		{
		this.msg_manager= msg_manager;
		this.logger= logger;
		}

	/**
	 * msg_ID must come from RegisterSenderOfMessage or RegisterHandlerOfMessage.
	 */
	protected void SendMessage(int msg_ID, MsgEvent msg_ev)
		{
		msg_manager.SendMessage(this, msg_ID, msg_ev);
		}

	protected void SendMessage(int msg_ID)
		{
		msg_manager.SendMessage(this, msg_ID);
		}

	protected int RegisterSenderOfMessage(String msg_name)
		{
		return msg_manager.RegisterSenderOfMessage(this, msg_name);
		}

	protected int RegisterHandlerOfMessage(String msg_name)
		{
		return msg_manager.RegisterHandlerOfMessage(this, msg_name);
		}
	}
