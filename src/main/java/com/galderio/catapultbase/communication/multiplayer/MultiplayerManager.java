/*
 * Runs the two-client handshake and relays catapult play. startHandshake enters STATE_INIT, which
 * pings the server; setOwnPing and setPeerPing each advance the state, and whichever arrives
 * second calls decideOnHost. The side with the lower ping hosts: it loads and sends the level, the
 * other side mirrors it in setupLevel and acknowledges it, and both then play. processMessage
 * reassembles split messages and dispatches them as actions, either on the UI thread or on a
 * three-thread pool. Opponent aim fields hold the latest peer catapult data.
 */
package com.galderio.catapultbase.communication.multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.galderio.catapultbase.MainGame;
import com.galderio.catapultbase.communication.multiplayer.actions.MultiplayerAction;
import com.galderio.catapultbase.communication.multiplayer.actions.MultiplayerActionDialogWait;
import com.galderio.catapultbase.communication.multiplayer.actions.MultiplayerActionMessage;
import com.galderio.catapultbase.communication.multiplayer.actions.MultiplayerActionPing;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessage;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageCatapultAngle;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageCatapultFire;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageLevelAck;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessageLevelData;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessagePingResult;
import com.galderio.catapultbase.net.ServerComm;
import com.galderio.catapultbase.pojo.Obstacle;
import com.galderio.catapultbase.pojo.PvpLevel;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles communication between two multiplayer clients.
 * <ul>
 * <li>Exchanges ping times and decides which side is the host.</li>
 * <li>Exchanges the level and the catapult movements.</li>
 * </ul>
 * <p>
 * <table border="1">
 * <tr><td>State</td><td><pre>setState</pre></td></tr>
 * <tr><td><pre>STATE_WAITING</pre></td>
 * <td>add MultiplayerActionDialogWait</td></tr>
 * <tr><td><pre>STATE_INIT</pre></td>
 * <td>add MultiplayerActionPing</td></tr>
 * </table>
 *
 */
public class MultiplayerManager {

	/**
	 * setState compares by value, so these must stay distinct from the protected handshake states
	 * below.
	 */
	public final static int STATE_SETUP = -1;
	public final static int STATE_WAITING = 0;
	public final static int STATE_INIT = 1;
	public final static int STATE_FINISHED = 100;
	public final static int STATE_PLAYING = 50;
	/**
	 * Set only when this side's ping is lower; setupLevel mirrors the level when it is false.
	 */
	protected boolean isHost = false;
	/**
	 * Own ping known, awaiting the peer's (2); peer's known, awaiting own (3); then client (10) or
	 * host (11).
	 */
	protected int STATE_WAITING_FOR_PING = 2;
	protected int STATE_WAITING_FOR_SERVER = 3;
	protected int STATE_WAITING_FOR_HOST = 10;
	protected int STATE_WAITING_FOR_CLIENT = 11;
	
	protected long ownPing = 0;
	protected long peerPing = 0;
	private float peerAngle;

	protected MultiplayerComm comm;

	/**
	 * Volatile so that pool threads and the UI thread read the latest value.
	 */
	protected volatile int state;

	private final ExecutorService pool;
	
	/**
	 * Collects split-message fragments until the '+' part arrives; null between messages.
	 */
	private ByteArrayOutputStream concbuf;

	private PvpLevel pvpLevel;

	/**
	 * Raw level text, set only when the file reads and parses successfully.
	 */
	private String jsonLevel;

	public MultiplayerManager(MultiplayerComm comm) {
		this.comm = comm;
		state = STATE_SETUP;
		pool = Executors.newFixedThreadPool(3);
	}
	
	public int getState() {
		return state;
	}
	
	public synchronized void setState(int state) {
		// Repeating the current state is ignored, so its side effects fire once per change;
		// callers that need to redo INIT first write WAITING directly.
		if (this.state == state) {
			return;
		}
		if (state == STATE_WAITING) {
			this.addAction(new MultiplayerActionDialogWait(comm.getGame()));
		} else if (state == STATE_INIT) {
			this.addAction(new MultiplayerActionPing(this));
			// Pings again if the handshake is still in INIT after ten seconds.
			startResendTimer();
		} else if (state == STATE_WAITING_FOR_CLIENT) {
			// Only the host reaches this state; the level is loaded before the level message is
			// built from this manager.
			createLevel();
			sendMessage(new MultiplayerMessageLevelData(this));
		}
		this.state = state;
		Gdx.app.log(MainGame.TAG, "State: "+state);
	}
	
	/**
	 * If the state is still init after 10 seconds, enter the init state
	 * again so that another ping is sent.
	 */
	private void startResendTimer() {
		// Sleeps on a pool thread, not the caller's; an interrupt only cuts the wait short.
		pool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked under the manager's lock. WAITING is written directly so that setState
				// accepts INIT again without queuing the wait dialog.
				synchronized (MultiplayerManager.this) {
					if (state == STATE_INIT) {
						state = STATE_WAITING;
						setState(STATE_INIT);
					}
				}
			}
		});
	}
	
	private void createLevel() {
		// Always the same bundled file; if it is missing, an empty PvpLevel is used and jsonLevel
		// stays null.
		FileHandle fh = Gdx.files.internal("level/pvp/1.json");
		if (fh.exists()) {
			try {
				String str = fh.readString();
				pvpLevel = ServerComm.getInstance().fromJson(PvpLevel.class, str);
				jsonLevel = str;
			} catch (Exception e) {
				Gdx.app.log(MainGame.TAG, e.getMessage(), e);
			}
		} else {
			pvpLevel = new PvpLevel();
		}
	}

	public void addAction(final MultiplayerAction action) {
		// Non-UI actions run on the pool and can overlap one another.
		if (action.runOnUiThread) {
			Gdx.app.postRunnable(action);
		} else {
			pool.execute(action);
		}
	}

	public void startWaiting() {
		setState(STATE_WAITING);
	}
	
	public void startHandshake() {
		setState(STATE_INIT);
	}

	/**
	 * Messages starting with '_' are buffered parts, a message starting with
	 * '+' is the last part of a buffered message.
	 */
	public void processMessage(byte[] msg) {
		Gdx.app.log(MainGame.TAG, "Message received: "+(char)msg[0]+"/"+msg.length);
		// Appends everything after the marker byte; for example, "_ab", "_cd" and "+ef" reassemble
		// to "abcdef".
		if (msg[0] == '_') {
			if (concbuf == null) {
				concbuf = new ByteArrayOutputStream();
			}
			concbuf.write(msg, 1, msg.length-1);
			return;
		} else if (msg[0] == '+') {
			if (concbuf == null) {
				concbuf = new ByteArrayOutputStream();
			}
			concbuf.write(msg, 1, msg.length-1);
			msg = concbuf.toByteArray();
			concbuf = null;
		}
		// Unsplit messages are decoded whole, including their first byte; a null result is
		// dropped.
		MultiplayerMessage message = MultiplayerMessage.fromBytes(msg);
		if (message != null) {
			addAction(new MultiplayerActionMessage(this, message));
		}
	}

	public void setPeerPing(long peerPing) {
		this.peerPing = peerPing;
		// Arriving before the own ping moves to WAITING_FOR_SERVER; arriving after it settles the
		// host. In other states the value is only stored.
		if (state == STATE_INIT) {
			setState(STATE_WAITING_FOR_SERVER);
		} else if (state == STATE_WAITING_FOR_PING) {
			decideOnHost();
		}
	}

	public void setOwnPing(long ownPing) {
		this.ownPing = ownPing;
		// Mirrors setPeerPing, so the handshake works in either arrival order.
		if (state == STATE_INIT) {
			setState(STATE_WAITING_FOR_PING);
		} else if (state == STATE_WAITING_FOR_SERVER) {
			decideOnHost();
		}
		// send the ping result to the other client
		sendMessage(new MultiplayerMessagePingResult(this.ownPing));
	}
	
	public void sendMessage(MultiplayerMessage msg) {
		comm.sendMessage(msg);
	}
	
	/**
	 * Test the ping times and decide on which side is the host; equal times decide nothing, so
	 * both sides ping again
	 */
	private void decideOnHost() {
		// Forcing WAITING lets setState accept INIT again, which pings anew and restarts the
		// resend timer.
		if (peerPing == ownPing) {
			state = STATE_WAITING;
			setState(STATE_INIT);
		} else if (peerPing < ownPing) {
			setState(STATE_WAITING_FOR_HOST);
		} else {
			isHost = true;
			// isHost is set before this call, which loads and sends the level.
			setState(STATE_WAITING_FOR_CLIENT);
		}
	}

	public void setPeerAngle(float peerAngle) {
		this.peerAngle = peerAngle;
	}

	public float getPeerAngle() {
		return peerAngle;
	}

	public MultiplayerComm getComm() {
		return comm;
	}

	/**
	 * Sets up the received level, mirrored if this side is not the host,
	 * acknowledges it and starts it.
	 * @param pvpLevel
	 */
	public void setupLevel(final PvpLevel pvpLevel) {
		// invert positions if we are not the host
		if (!isHost) {
			for (Obstacle obs : pvpLevel.obstacles) {
				// Mirrors across the width: with width 100, x 30 becomes 70.
				obs.x = pvpLevel.width - obs.x;
			}
			// swap players
			float f = pvpLevel.player1.x;
			// With width 100 and players at x 10 and 90, the x values stay 10 and 90 while the y
			// values are exchanged.
			pvpLevel.player1.x = pvpLevel.width - pvpLevel.player2.x;
			pvpLevel.player2.x = pvpLevel.width - f;
			f = pvpLevel.player1.y;
			pvpLevel.player1.y = pvpLevel.player2.y;
			pvpLevel.player2.y = f;
		}
		// send ack for level
		sendMessage(new MultiplayerMessageLevelAck(this));
		// Here the state becomes PLAYING before startLevel, the reverse of the order in ackLevel.
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				setState(STATE_PLAYING);
				getComm().getGame().startLevel(pvpLevel, MultiplayerManager.this);
			}
		});
	}

	public void ackLevel() {
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				// Starts the level this side loaded in createLevel, on the UI thread.
				getComm().getGame().startLevel(pvpLevel, MultiplayerManager.this);
				setState(STATE_PLAYING);
			}
		});
	}

	public PvpLevel getPvpLevel() {
		return pvpLevel;
	}

	public String getJsonLevel() {
		return jsonLevel;
	}

	public void peerLeft() {
		// Leaving during play counts as the opponent gone, leaving before play as a decline, and
		// after FINISHED nothing happens.
		if (state == STATE_PLAYING) {
			getComm().getGame().pvpOpponentGone();
		} else if (state != STATE_FINISHED) {
			peerDeclined();
		}
	}

	public void peerDeclined() {
		getComm().getGame().pvpDeclined();
	}
	
	/**
	 * Overwritten by each angle message; fire messages leave it unchanged.
	 */
	protected float oppoXpos;
	/** projectile type the opponent is currently aiming with */
	protected int oppoProjectile;
	/** angle the opponent is currently aiming at */
	protected float oppoAngle;

	public float getOppoXpos() {
		return oppoXpos;
	}

	public void setOppoXpos(float oppoXpos) {
		this.oppoXpos = oppoXpos;
	}

	public int getOppoProjectile() {
		return oppoProjectile;
	}

	public void setOppoProjectile(int oppoProjectile) {
		this.oppoProjectile = oppoProjectile;
	}

	public float getOppoAngle() {
		return oppoAngle;
	}

	public void setOppoAngle(float oppoAngle) {
		this.oppoAngle = oppoAngle;
	}

	public void setOpponentCatapult(MultiplayerMessageCatapultAngle msg) {
		oppoAngle = msg.getResult();
		oppoProjectile = msg.getProjectile();
		oppoXpos = msg.getXpos();
	}

	public void sendShoot(float force, int proj, float angle) {
		this.sendMessage(new MultiplayerMessageCatapultFire(angle, force, proj));
	}

	public void sendAngle(float angle, float x, int proj) {
		this.sendMessage(new MultiplayerMessageCatapultAngle(angle, proj, x));
	}

	public void opponentFire(MultiplayerMessageCatapultFire msg) {
		// The aim is stored before the game is told, so the shot uses this message's angle and
		// projectile.
		oppoAngle = msg.getResult();
		oppoProjectile = msg.getProjectile();
		comm.getGame().pvpOpponentFire(msg.getStrength());
		
	}

}
