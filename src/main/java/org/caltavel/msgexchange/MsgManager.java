package org.caltavel.msgexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MsgManager
	{
	/**
	 * Maps message name to Integer ID. IDs start at 1 and are never reused.
	 */
	private HashMap messages= new HashMap();
	private int next_id= 1;
	/**
	 * Maps message ID to its handler list, kept in registration order.
	 */
	private HashMap handlers= new HashMap();

	/**
	 * Send predefined message with parameters (int)
	 *
	 * @param sender
	 * @param msg_ID  defined with RegisterSenderOfMessage or RegisterHandlerOfMessage
	 * @param msg_ev
	 */
	public void SendMessage(MsgClient sender, int msg_ID, MsgEvent msg_ev)
		{
		// An ID with no handlers is silently dropped. The sender is not excluded, so it gets its
		// own message if it is also a handler. Listeners must not register for this message during
		// dispatch while the list is being iterated.
		ArrayList al= (ArrayList) handlers.get(msg_ID);
		if (al == null)
			return;
		Iterator i= al.iterator();
		while (i.hasNext())
			{
			MsgClient mc= (MsgClient) i.next();
			mc.listener(msg_ID, msg_ev);
			}
		}

	/**
	 * Send predefined message without parameters
	 *
	 * @param sender
	 * @param msg_ID  defined with RegisterSenderOfMessage or RegisterHandlerOfMessage
	 */
	public void SendMessage(MsgClient sender, int msg_ID)
		{
		ArrayList al= (ArrayList) handlers.get(msg_ID);
		if (al == null)
			return;
		Iterator i= al.iterator();
		while (i.hasNext())
			{
			MsgClient mc= (MsgClient) i.next();
			mc.listener(msg_ID);
			}
		}

	/**
	 * Method returns predefined message ID. If message does not exist, method creates it.
	 *
	 * @param sender
	 * @param msg_name
	 * @return message ID
	 */
	public int RegisterSenderOfMessage(MsgClient sender, String msg_name)
		{
		// Returns the same ID as RegisterHandlerOfMessage for the same name. The sender itself is
		// not recorded.
		Integer msg_id= (Integer) messages.get(msg_name);
		if (msg_id == null)
                  {
                  msg_id= next_id++;
                  messages.put(msg_name, msg_id);
                  }
		return msg_id.intValue();
		}

	/**
	 * Method returns predefined message ID and adds the handler to its listeners. If message does not exist, method creates it.
	 *
	 * @param handler
	 * @param msg_name
	 * @return message ID
	 */
	public int RegisterHandlerOfMessage(MsgClient handler, String msg_name)
		{
		Integer msg_id= (Integer) messages.get(msg_name);
		if (msg_id == null)
                  {
                  msg_id= next_id++;
                  messages.put(msg_name, msg_id);
                  }
		ArrayList al= (ArrayList) handlers.get(msg_id);
		if (al == null)
                  {
                  al= new ArrayList();
                  handlers.put(msg_id, al);
                  }
		// A repeated registration is ignored, so each client is called once per send.
		if (!al.contains(handler))
                  {
                  al.add(handler);
                  }

		return msg_id.intValue();
		}

	}
