/*
 * Scores one hand of four-player partnership spades and carries running totals forward from the
 * previous hand's score. The scoring constructor reads bids and tricks from a SpadesHand and gives
 * each nil bidder a per-player bonus. It then folds the partners at positions i and i+2 into team
 * i for bids, tricks, bags, penalties and points. Every field is written to and read back from a
 * Coder under fixed keys.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;

import java.util.ArrayList;
import java.util.List;

public class SpadesScore implements Codable {

    /**
     * Seating order for the hand: a player's index selects its entries in the four-element arrays,
     * and that index modulo 2 selects its entries in the two-element team arrays.
     */
    private List<Player>       players;
    private List<BidAction>    bidActions;
    private int[]              tricksTaken;
    private int[]              playerBonus;
    private int[]              teamTricksBid;
    private int[]              teamTricksTaken;
    private int[]              teamBonus;
    private int[]              teamHandBags;
    private int[]              teamHandPoints;
    private int[]              teamPenalty;
    private int[]              teamTotalBags;
    private int[]              teamTotalPoints;

    /**
     * Expects the hand to supply four players and four bids in the same seat order. previousScore
     * may be null, and then bag and point totals start from zero.
     */
    public SpadesScore(SpadesHand hand, SpadesScore previousScore) {
        this();
        players = hand.getPlayers();
        bidActions = hand.getBidActions();
        for (int i = 0; i < 4; i += 1) {
            tricksTaken[i] = hand.getTricksWonCountForPlayer(players.get(i));
            // Only a bid of zero earns a player bonus. A nil made with no tricks gives +100, or
            // +200 for a blind nil, and taking any trick gives -100 or -200. Every other player
            // keeps the zero set by the no-argument constructor.
            if (bidActions.get(i).getBidAmount() == 0) {
                int nilBonus = bidActions.get(i) instanceof BlindNilBidAction ? 200 : 100;
                playerBonus[i] = tricksTaken[i] == 0 ? nilBonus : -nilBonus;
            }
        }
        for (int i = 0; i < 2; i += 1) {
            teamTricksBid[i] = bidActions.get(i).getBidAmount() + bidActions.get(i+2).getBidAmount();
            teamTricksTaken[i] = tricksTaken[i] + tricksTaken[i+2];
            // Bags are tricks taken beyond the team bid and are never negative: a team bidding 7
            // and taking 9 gets 2 bags, while one taking 5 gets 0.
            teamHandBags[i] = Math.max(0, teamTricksTaken[i] - teamTricksBid[i]);
            // The previous score finds this team's total through the seat's player in its own
            // player list.
            teamTotalBags[i] = previousScore != null ? previousScore.totalBagsForTeam(players.get(i)) : 0;
            teamTotalBags[i] += teamHandBags[i];
            teamPenalty[i] = 0;
            teamBonus[i] = playerBonus[i] + playerBonus[i+2];
            // Each full ten accumulated bags removes ten bags and costs 100 points, so 9 carried
            // bags plus 2 new ones leave 1 bag and a -100 penalty.
            for (;teamTotalBags[i] >= 10; teamPenalty[i] -= 100) {
                teamTotalBags[i] -= 10;
            }
            // A team that makes its bid scores ten per bid trick plus one per bag, and one that
            // falls short loses ten per bid trick. With no nil bonus, bidding 7 and taking 9 gives
            // 70 + 2 = 72, while taking 6 gives -70.
            teamHandPoints[i] = teamBonus[i] + (teamTricksTaken[i] >= teamTricksBid[i] ? (10 * teamTricksBid[i]) : (-10 * teamTricksBid[i])) + teamHandBags[i];
            teamTotalPoints[i] = previousScore != null ? previousScore.totalPointsForTeam(players.get(i)) : 0;
            // The bag penalty goes into the running total but stays out of teamHandPoints.
            teamTotalPoints[i] += teamHandPoints[i] + teamPenalty[i];
        }
    }

    /**
     * Allocates empty lists and zeroed arrays for four players and two teams. Decoding fills these
     * arrays by index, so they must exist before initializeWithCoder runs.
     */
    public SpadesScore() {
        players = new ArrayList<>();
        bidActions = new ArrayList<>();
        tricksTaken = new int[4];
        playerBonus = new int[4];
        teamTricksBid = new int[2];
        teamTricksTaken = new int[2];
        teamBonus = new int[2];
        teamHandBags = new int[2];
        teamHandPoints = new int[2];
        teamPenalty = new int[2];
        teamTotalBags = new int[2];
        teamTotalPoints =new int[2];
    }

    /**
     * Keys must match those written by encodeWithCoder: the two lists, then indexed names such as
     * tricksTaken0 to tricksTaken3 and teamTotalPoints0 to teamTotalPoints1.
     */
    @Override
    public void initializeWithCoder(Coder coder) {
        players = coder.decodeObject("players");
        bidActions = coder.decodeObject("bidActions");
        for (int i = 0; i < 4; i += 1) {
            tricksTaken[i] = coder.decodeInt(String.format("tricksTaken%d", i));
            playerBonus[i] = coder.decodeInt(String.format("playerBonus%d", i));
        }
        for (int i = 0; i < 2; i+= 1) {
            teamTricksBid[i] = coder.decodeInt(String.format("teamTricksBid%d", i));
            teamTricksTaken[i] = coder.decodeInt(String.format("teamTricksTaken%d", i));
            teamBonus[i] = coder.decodeInt(String.format("teamBonus%d", i));
            teamHandBags[i] = coder.decodeInt(String.format("teamHandBags%d", i));
            teamHandPoints[i] = coder.decodeInt(String.format("teamHandPoints%d", i));
            teamPenalty[i] = coder.decodeInt(String.format("teamPenalty%d", i));
            teamTotalBags[i] = coder.decodeInt(String.format("teamTotalBags%d", i));
            teamTotalPoints[i] = coder.decodeInt(String.format("teamTotalPoints%d", i));
        }
    }

    @Override
    public void encodeWithCoder(Coder coder) {
        coder.encodeObject("players", players);
        coder.encodeObject("bidActions", bidActions);
        for (int i = 0; i < 4; i += 1) {
            coder.encodeInt(String.format("tricksTaken%d", i), tricksTaken[i]);
            coder.encodeInt(String.format("playerBonus%d", i), playerBonus[i]);
        }
        for (int i = 0; i < 2; i+= 1) {
            coder.encodeInt(String.format("teamTricksBid%d", i), teamTricksBid[i]);
            coder.encodeInt(String.format("teamTricksTaken%d", i), teamTricksTaken[i]);
            coder.encodeInt(String.format("teamBonus%d", i), teamBonus[i]);
            coder.encodeInt(String.format("teamHandBags%d", i), teamHandBags[i]);
            coder.encodeInt(String.format("teamHandPoints%d", i), teamHandPoints[i]);
            coder.encodeInt(String.format("teamPenalty%d", i), teamPenalty[i]);
            coder.encodeInt(String.format("teamTotalBags%d", i), teamTotalBags[i]);
            coder.encodeInt(String.format("teamTotalPoints%d", i), teamTotalPoints[i]);
        }
    }

    /**
     * Each lookup finds the player's seat with indexOf, which returns -1 for a player not in the
     * list, and the array access then throws ArrayIndexOutOfBoundsException.
     */
    public int bonusForPlayer(Player player) {
        return playerBonus[players.indexOf(player)];
    }
    public int bonusForTeam(Player player) {
        // Seat modulo 2 picks the team, so seats 0 and 2 read entry 0 and seats 1 and 3 read entry
        // 1.
        return teamBonus[players.indexOf(player) % 2];
    }
    public int tricksBidForPlayer(Player player) {
        return bidActions.get(players.indexOf(player)).getBidAmount();
    }
    public int tricksBidForTeam(Player player) {
        return teamTricksBid[players.indexOf(player) % 2];
    }
    public int tricksTakenForPlayer(Player player) {
        return tricksTaken[players.indexOf(player)];
    }
    public int tricksTakenForTeam(Player player) {
        return teamTricksTaken[players.indexOf(player) % 2];
    }
    public int handBagsForTeam(Player player) {
        return teamHandBags[players.indexOf(player) % 2];
    }
    public int handPointsForTeam(Player player) {
        return teamHandPoints[players.indexOf(player) % 2];
    }
    public int penaltyForTeam(Player player) {
        return teamPenalty[players.indexOf(player) % 2];
    }
    public int totalBagsForTeam(Player player) {
        return teamTotalBags[players.indexOf(player) % 2];
    }
    public int totalPointsForTeam(Player player) {
        return teamTotalPoints[players.indexOf(player) % 2];
    }
    /**
     * Adding one before the modulo picks the other team: seat 0 or 2 reads team 1, and seat 1 or 3
     * reads team 0.
     */
    public int totalPointsForOpponentsOfPlayer(Player player) {
        return teamTotalPoints[(players.indexOf(player) + 1) % 2];
    }

    /**
     * Getters return the stored list or array itself, and setters keep the caller's reference, so
     * changes made on either side alter this score. Arrays passed in need four or two entries,
     * because encoding and lookups index them by seat and team.
     */
    public List<Player> getPlayers() {
        return players;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public List<BidAction> getBidActions() {
        return bidActions;
    }

    public void setBidActions(List<BidAction> bidActions) {
        this.bidActions = bidActions;
    }

    public int[] getTricksTaken() {
        return tricksTaken;
    }

    public void setTricksTaken(int[] tricksTaken) {
        this.tricksTaken = tricksTaken;
    }

    public int[] getPlayerBonus() {
        return playerBonus;
    }

    public void setPlayerBonus(int[] playerBonus) {
        this.playerBonus = playerBonus;
    }

    public int[] getTeamTricksBid() {
        return teamTricksBid;
    }

    public void setTeamTricksBid(int[] teamTricksBid) {
        this.teamTricksBid = teamTricksBid;
    }

    public int[] getTeamTricksTaken() {
        return teamTricksTaken;
    }

    public void setTeamTricksTaken(int[] teamTricksTaken) {
        this.teamTricksTaken = teamTricksTaken;
    }

    public int[] getTeamBonus() {
        return teamBonus;
    }

    public void setTeamBonus(int[] teamBonus) {
        this.teamBonus = teamBonus;
    }

    public int[] getTeamHandBags() {
        return teamHandBags;
    }

    public void setTeamHandBags(int[] teamHandBags) {
        this.teamHandBags = teamHandBags;
    }

    public int[] getTeamHandPoints() {
        return teamHandPoints;
    }

    public void setTeamHandPoints(int[] teamHandPoints) {
        this.teamHandPoints = teamHandPoints;
    }

    public int[] getTeamPenalty() {
        return teamPenalty;
    }

    public void setTeamPenalty(int[] teamPenalty) {
        this.teamPenalty = teamPenalty;
    }

    public int[] getTeamTotalBags() {
        return teamTotalBags;
    }

    public void setTeamTotalBags(int[] teamTotalBags) {
        this.teamTotalBags = teamTotalBags;
    }

    public int[] getTeamTotalPoints() {
        return teamTotalPoints;
    }

    public void setTeamTotalPoints(int[] teamTotalPoints) {
        this.teamTotalPoints = teamTotalPoints;
    }
}
